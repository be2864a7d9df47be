/*
 * Declares one method through which implementers are handed text.
 */
package eltalia;

public interface MailerInterface {
    public void setMailText(String text);
}
