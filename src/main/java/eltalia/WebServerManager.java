/*
 * Declares deploying a file path under a context, plus a restart operation.
 */
package eltalia;

public interface WebServerManager
{
  public void deploy(String context, String filepath);
  public void restart();
}
