/*
 * Sends one email built from eleven positional command-line arguments, as many times as requested.
 * main puts the SMTP host and port into the system properties, builds a message with a plain-text
 * body and one attached file, then calls Transport.send in a loop; any exception is printed rather
 * than rethrown.
 */
import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailEventCreator {
	/**
	 * Argument order: host, port, send count, from, to, cc, bcc, subject, body text, attachment
	 * path, format flag; fewer than eleven arguments throws ArrayIndexOutOfBoundsException, which
	 * is caught and printed.
	 */
	public static void main(String argv[]) throws Exception {
		try {
			String mailhost = argv[0];
			String port = argv[1];
			String from = argv[3];
			String to = argv[4];
			String cc = argv[5];
			String bcc = argv[6];
			String subject = argv[7];
			Properties props = System.getProperties();

			// -- Configure the mail host and SMTP port, then create a new Session --
			props.put("mail.host", mailhost);
			props.put("mail.store.protocol", "smtp");
			props.put("mail.smtp.port", port);
			Session session = Session.getInstance(props, null);
			session.setDebug(true);
			
			// -- Create a new message --
			Message msg = new MimeMessage(session);

			// -- Set the FROM and recipient fields --
			if (from != null)
				msg.setFrom(new InternetAddress(from));
			else
				msg.setFrom();

			msg.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(to, false));
			if (cc != null)
				msg.setRecipients(Message.RecipientType.CC,
				InternetAddress.parse(cc, false));
			if (bcc != null)
				msg.setRecipients(Message.RecipientType.BCC,
				InternetAddress.parse(bcc, false));

			msg.setSubject(subject);
			msg.setSentDate(new Date());

			MimeBodyPart bp = new MimeBodyPart();
			bp.setContent(argv[8], "text/plain");

			MimeBodyPart bp1 = new MimeBodyPart();
			FileInputStream fis = new FileInputStream(argv[9]);
			byte buf[] = new byte[fis.available()];

			fis.read(buf);
			fis.close();
			String s = new String(buf);
			String format = argv[10];
			// Only "true", in any letter case, attaches the file as sample.txt with text/plain;
			// any other value, such as "false" or "yes", gives sample.xml with text/xml.
			if(format.equalsIgnoreCase("true")){
				bp1.setFileName("sample.txt");
				bp1.setDataHandler(new DataHandler(s, "text/plain"));
			}
			else{
				bp1.setFileName("sample.xml");
				bp1.setDataHandler(new DataHandler(s, "text/xml"));
			}
			Multipart mp = new MimeMultipart();

			mp.addBodyPart(bp);
			mp.addBodyPart(bp1);
			msg.setContent(mp);
			int numMails = Integer.parseInt(argv[2]);

			// The same message is sent numMails times, so a count of 0 or below sends nothing, and
			// a failed send ends the loop.
			for(int counter = 0; counter < numMails; counter++)
				Transport.send(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
