package mailer;

import eltalia.MailerInterface;
import eltalia.XmlConfig;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends the text given by setMailText as one mail, on its own thread, so the caller does not wait
 * for the SMTP server. LicenseServer.checkLicense loads it by name when it disables a license.
 *
 * The SMTP settings are the Smtp* tags of the server configuration read by eltalia.XmlConfig:
 * the file named by the system property "mailer.config", else XmlConfig.cfgServerFileNameUnix
 * (XmlConfig.cfgServerFileNameWindows on Windows). SmtpAddress is "host" or "host:port" (port 25
 * when absent); SmtpTo may list several addresses separated by commas; with an SmtpUsername the
 * server is logged into with SmtpPassword.
 */
public class AsyncMailSender extends Thread implements MailerInterface {

    private String mailText = "";

    public void setMailText( String text ) {
        this.mailText = text;
    }

    @Override
    public void run() {

        String cfgFileName = System.getProperty( "mailer.config",
                File.separatorChar == '\\' ? XmlConfig.cfgServerFileNameWindows : XmlConfig.cfgServerFileNameUnix );

        XmlConfig cfg = new XmlConfig();
        if ( !cfg.xmlParse( cfgFileName ) ) {
            Logger.getLogger(AsyncMailSender.class.getName()).log( Level.SEVERE , "AsyncMailSender: config non leggibile: " + cfgFileName ) ;
            return;
        }

        String host = cfg.getSmtpAddress();
        String port = "25";
        int p = host.lastIndexOf( ':' );
        if ( p > 0 ) {
            port = host.substring( p + 1 );
            host = host.substring( 0, p );
        }

        Properties props = new Properties();
        props.put( "mail.smtp.host", host );
        props.put( "mail.smtp.port", port );

        Authenticator auth = null;
        final String user = cfg.getSmtpUsername();
        final String password = cfg.getSmtpPassword();
        if ( !user.isEmpty() ) {
            props.put( "mail.smtp.auth", "true" );
            auth = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication( user, password );
                }
            };
        }

        try {

            MimeMessage msg = new MimeMessage( Session.getInstance( props, auth ) );
            msg.setFrom( new InternetAddress( cfg.getSmtpFrom() ) );
            msg.setRecipients( Message.RecipientType.TO, InternetAddress.parse( cfg.getSmtpTo() ) );
            msg.setSubject( "LicenseServer: licenza disabilitata" );
            msg.setText( this.mailText, "UTF-8" );
            Transport.send( msg );

            Logger.getLogger(AsyncMailSender.class.getName()).log( Level.INFO , "AsyncMailSender: mail inviata a " + cfg.getSmtpTo() ) ;

        } catch ( MessagingException e ) {
            Logger.getLogger(AsyncMailSender.class.getName()).log( Level.SEVERE , "AsyncMailSender: MessagingException: " + e.getMessage() ) ;
        }
    }
}
