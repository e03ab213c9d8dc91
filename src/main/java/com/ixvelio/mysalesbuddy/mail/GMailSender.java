/*
 * Builds one javax.mail Session per instance, with SMTP authentication that supplies the
 * constructor's user and password, and sends three kinds of text mail through it. Each send method
 * composes its text, takes a message from newMessage with sender, recipients, subject and date
 * already set, and passes it to Transport.send. Only the enquiry mail adds a second MIME part, the
 * app logo. The text and date helpers print "-" for missing values, and the synchronized send
 * methods let one instance send one message at a time.
 */
package com.ixvelio.mysalesbuddy.mail;

import android.content.Context;

import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Sends mail over SMTP, authenticating as the given user. The server is read from the system
 * properties "mail.smtp.host" (default smtp.gmail.com) and "mail.smtp.port" (default 465, with SSL
 * on 465 and plain SMTP on any other port). Sending blocks, so callers run it off the main thread.
 */
public class GMailSender {
    private final Context context;
    /**
     * Created once in the constructor and shared by every message this sender builds.
     */
    private final Session session;

    public GMailSender(Context context, final String user, final String password) {
        this.context = context;
        String host = System.getProperty("mail.smtp.host", "smtp.gmail.com");
        String port = System.getProperty("mail.smtp.port", "465");

        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        // The comparison is on the port string, so only the exact value "465" turns SSL on.
        if ("465".equals(port)) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        // Because mail.smtp.auth is "true", JavaMail asks this Authenticator for credentials when
        // the server wants them, and it returns the constructor's user and password.
        session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    /**
     * Mails a new enquiry's details, with the app logo attached as a PNG. recipients may be a
     * comma-separated list.
     */
    public synchronized void sendUserDetailWithImage(String subject, String body, String sender,
                                                     String recipients, Enquiry enquiry,
                                                     String assigneeName)
            throws MessagingException, IOException {
        // The model line adds the variant in brackets only when one is set, as in "Model: X (Y)"
        // against plain "Model: X"; other missing values print as "-".
        String text = body + "\n\n"
                + "Customer: " + text(enquiry.getCustName()) + "\n"
                + "Mobile: " + text(enquiry.getCustMobNo()) + "\n"
                + "Model: " + text(enquiry.getModName())
                + (enquiry.getModVariant() != null ? " (" + enquiry.getModVariant() + ")" : "") + "\n"
                + "Status: " + text(enquiry.getStatus()) + "\n"
                + "Next follow-up date: " + date(enquiry.getNextFollowupDate()) + "\n"
                + "Assigned to: " + text(assigneeName) + "\n";

        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(text, "UTF-8");

        MimeBodyPart imagePart = new MimeBodyPart();
        // try-with-resources closes the raw resource stream after ByteArrayDataSource has copied
        // it into memory, so the stream is not held open while sending.
        try (InputStream logo = context.getResources().openRawResource(R.drawable.web_hi_res_512)) {
            imagePart.setDataHandler(new DataHandler(new ByteArrayDataSource(logo, "image/png")));
        }
        imagePart.setFileName("logo.png");

        // MimeMultipart defaults to multipart/mixed, so mail clients show the text and offer
        // logo.png as an attachment.
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(textPart);
        multipart.addBodyPart(imagePart);

        MimeMessage message = newMessage(subject, sender, recipients);
        message.setContent(multipart);
        Transport.send(message);
    }

    /**
     * Mails a follow-up's details. recipients may be a comma-separated list.
     */
    public synchronized void sendEnquiryFollowup(String subject, String body, String sender,
                                                 String recipients, Followup followup,
                                                 String userName) throws MessagingException {
        String text = body + "\n\n"
                + "Customer: " + text(followup.getCustName()) + "\n"
                + "Mobile: " + text(followup.getMobileNo()) + "\n"
                + "Model: " + text(followup.getModel()) + "\n"
                + "Status: " + text(followup.getEnqStatus()) + "\n"
                + "Remark: " + text(followup.getRemark()) + "\n"
                + "Next follow-up date: " + date(followup.getNextFollowupDate()) + "\n"
                + "Followed up by: " + text(userName) + "\n";

        MimeMessage message = newMessage(subject, sender, recipients);
        // Unlike the enquiry mail, this is a single text part with no attachment.
        message.setText(text, "UTF-8");
        Transport.send(message);
    }

    /**
     * Mails the body as it is. recipients may be a comma-separated list.
     */
    public synchronized void sendMailForNewExecutive(String subject, String body, String sender,
                                                     String recipients) throws MessagingException {
        MimeMessage message = newMessage(subject, sender, recipients);
        message.setText(body, "UTF-8");
        Transport.send(message);
    }

    private MimeMessage newMessage(String subject, String sender, String recipients)
            throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // InternetAddress.parse splits a comma-separated list and throws AddressException, a
        // MessagingException, on a malformed address before anything is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        // The subject is encoded as UTF-8, like the bodies, so non-ASCII names survive.
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        return message;
    }

    private static String text(String value) {
        // Keeps a null field from printing as the word "null" in the mail body.
        return value != null ? value : "-";
    }

    private static String date(Date value) {
        // Formats with the pattern from Utility.getSDF; a null date prints "-".
        return value != null ? Utility.getSDF().format(value) : "-";
    }
}
