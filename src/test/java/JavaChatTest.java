/*
 * JUnit tests drive one shared JavaChat window by reading its private fields through reflection,
 * typing into the input and peer fields and clicking the send button. Each test then polls the
 * output area until the expected line appears. Lines reach the chat on local port 6000, sent
 * either by the chat itself or by a plain socket.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

// The listener holds port 6000 for the rest of the JVM, so all tests share one chat, started as main does.
public class JavaChatTest
{
  private static JavaChat chat;

  @BeforeClass
  public static void start() throws IOException
  {
    chat = new JavaChat();
    chat.initialize();
  }

  /**
   * Throws NoSuchFieldException if the chat has no declared field by that name, so a renamed field
   * fails the test at once.
   */
  private static Object field(String name) throws Exception
  {
    java.lang.reflect.Field f = JavaChat.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(chat);
  }

  private static JTextComponent text(String name) throws Exception
  {
    return (JTextComponent) field(name);
  }

  // The receive thread sleeps a second before each accept, so wait with a deadline.
  private static String awaitOutput(String line) throws Exception
  {
    long deadline = System.currentTimeMillis() + 10000;
    String out = text("aus").getText();
    while (!out.contains(line) && System.currentTimeMillis() < deadline)
    {
      Thread.sleep(50);
      out = text("aus").getText();
    }
    // Passing the text as the message prints the whole output area when the line never showed up.
    assertTrue(out, out.contains(line));
    return out;
  }

  private static void sendRaw(String line) throws IOException
  {
    // The autoflushing println writes the line before try-with-resources closes the socket.
    try (Socket s = new Socket("127.0.0.1", 6000))
    {
      new PrintWriter(s.getOutputStream(), true).println(line);
    }
  }

  @Test
  public void startShowsWindowAndListens() throws Exception
  {
    assertTrue(chat.isShowing());
    assertEquals("Java-Chat 2.0", chat.getTitle());
    assertEquals("127.0.0.1", text("peer").getText());
    // Throws if nothing listens on the port.
    new Socket("127.0.0.1", 6000).close();
  }

  @Test
  public void receivedLinesShowNewestOnTop() throws Exception
  {
    sendRaw("erste Zeile");
    awaitOutput("127.0.0.1: erste Zeile\n");
    sendRaw("zweite Zeile");
    String out = awaitOutput("127.0.0.1: zweite Zeile\n");
    // Newest on top means the second line has the smaller index.
    assertTrue(out, out.indexOf("zweite Zeile") < out.indexOf("erste Zeile"));
  }

  @Test
  public void sendClearsInputAndArrives() throws Exception
  {
    text("peer").setText("127.0.0.1");
    text("ein").setText("Hallo an mich");
    ((JButton) field("senden")).doClick();
    // Checked right after doClick, so the input must be cleared during the click itself.
    assertEquals("", text("ein").getText());
    awaitOutput("127.0.0.1: Hallo an mich\n");
    text("ein").setText("Zeile eins\nZeile zwei");
    ((JButton) field("senden")).doClick();
    awaitOutput("127.0.0.1: Zeile eins\nZeile zwei\n");
  }

  @Test
  public void failedSendKeepsText() throws Exception
  {
    // The .invalid top-level domain is reserved and never resolves, so this send must fail.
    text("peer").setText("nohost.invalid");
    text("ein").setText("bleibt stehen");
    try
    {
      ((JButton) field("senden")).doClick();
      assertEquals("bleibt stehen", text("ein").getText());
    }
    finally
    {
      // Restores the local peer for the other tests, which share this window.
      text("peer").setText("127.0.0.1");
    }
  }

  @Test
  public void secondCopyCannotListenButShows()
  {
    JavaChat second = new JavaChat();
    try
    {
      second.initialize();
      fail("port 6000 should be taken");
    }
    catch (IOException expected)
    {
      // The window is showing even though binding the port failed.
      assertTrue(second.isShowing());
    }
    finally
    {
      second.dispose();
    }
  }
}
