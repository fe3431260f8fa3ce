/*
 * Tests EmailEventCreator.main against an in-memory GreenMail SMTP server on port 3025, passing
 * host, port, count, sender, to, cc and bcc addresses, subject, body, an attachment path and a
 * format flag as strings. Each test sends through the send helper and inspects the received
 * messages as multipart parts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class EmailEventCreatorTest {
	@Rule
	public GreenMailRule server = new GreenMailRule(ServerSetupTest.SMTP);
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MimeMessage[] send(String count, String format) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), "<a>data</a>".getBytes());
		EmailEventCreator.main(new String[] { "127.0.0.1", "3025", count, "from@test", "to@to.test", "cc@cc.test",
				"bcc@bcc.test", "Hello", "Body text", file.getPath(), format });
		// Each entry under /proc/self/fd links to a file this process holds open, so this asserts
		// main closed the attachment file; it relies on Linux procfs.
		for (File open : new File("/proc/self/fd").listFiles())
			assertNotEquals(file.getCanonicalPath(), open.getCanonicalPath());
		return server.getReceivedMessages();
	}

	private BodyPart part(MimeMessage message, int index) throws Exception {
		return ((MimeMultipart) message.getContent()).getBodyPart(index);
	}

	@Test
	public void sendsCountCopiesToEachRecipient() throws Exception {
		MimeMessage[] received = send("2", "TRUE");
		// Two copies times the to, cc and bcc recipients give six delivered messages.
		assertEquals(6, received.length);
		for (String address : new String[] { "to@to.test", "cc@cc.test", "bcc@bcc.test" })
			assertEquals(2, server.getManagers().getImapHostManager()
					.getInbox(server.getUserManager().getUserByEmail(address)).getMessageCount());
		assertEquals("Hello", received[0].getSubject());
		assertEquals("Body text", part(received[0], 0).getContent());
		// With flag TRUE the attachment is named sample.txt, whatever the temporary file's own
		// name.
		assertEquals("sample.txt", part(received[0], 1).getFileName());
		assertEquals("<a>data</a>", part(received[0], 1).getContent());
	}

	@Test
	public void otherFlagAttachesXml() throws Exception {
		BodyPart part = part(send("1", "yes")[0], 1);
		assertEquals("sample.xml", part.getFileName());
		assertEquals(true, part.isMimeType("text/xml"));
	}

	@Test
	public void zeroCountOrTooFewArgumentsSendNothing() throws Exception {
		assertEquals(0, send("0", "true").length);
		// With only two arguments, main must return without throwing or sending.
		EmailEventCreator.main(new String[] { "127.0.0.1", "3025" });
		assertEquals(0, server.getReceivedMessages().length);
	}
}
