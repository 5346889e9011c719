/*
 * A Swing window for peer-to-peer text chat over TCP port 6000. The constructor builds the window,
 * then initialize opens a server socket and starts a background thread. That thread accepts one
 * connection at a time, reads every line until the sender closes, and puts the text, prefixed with
 * the sender's address, at the top of the read-only area on the event thread. Pressing the button
 * opens a fresh connection to the address in the top field, sends the left area's text and clears
 * it, so each message travels over its own connection.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class JavaChat
  extends JFrame 
  implements Runnable, ActionListener 
{
  private JPanel meinPanel;
  private JPanel nordPanel;
  private JButton senden;
  private JTextArea aus;
  private JTextArea ein;
  private JTextField peer;
  private Thread myThread;
  private ServerSocket myServer;
  private Socket myClient;


  public void initialize() 
    throws IOException 
  {
    // Throws IOException if port 6000 is already bound; main then prints an error, and the window
    // stays open but never receives. The socket must exist before the thread starts because run
    // calls accept on it.
    myServer = new ServerSocket(6000);
    myThread = new Thread(this);
    myThread.start();
  }

  public JavaChat() 
  {
    super("Java-Chat 2.0");
    
    addWindowListener
    (
      // Anonyme Unterklasse für Objekt WindowAdapter
      new WindowAdapter () 
      {
        public void windowClosing (WindowEvent e)
        {
          // Ends the whole VM, which also stops the endless listener thread.
          System.exit(0);
        }
      }
    );
    
// Ab hier Aufbau des Fensters
    
    meinPanel = new JPanel(new BorderLayout(15, 5));
    getContentPane().add(meinPanel);
    nordPanel = new JPanel();
    nordPanel.setLayout(new BorderLayout(20, 5));
    meinPanel.add(nordPanel, BorderLayout.NORTH);
    
    JLabel ueberschrift = new JLabel("Java Chat", JLabel.CENTER);
    ueberschrift.setFont(new Font("Arial", Font.BOLD, 16));
    nordPanel.add(ueberschrift, BorderLayout.NORTH);
    peer = new JTextField("127.0.0.1");
    peer.setFont(new Font("MS Sans Serif", Font.PLAIN, 14));
    nordPanel.add(peer, BorderLayout.SOUTH);
    
    ein = new JTextArea();
    ein.setPreferredSize(new Dimension(200, 200));
    ein.setLineWrap(true);
    ein.setFont(new Font("MS Sans Serif", Font.PLAIN, 14));
    meinPanel.add(ein, BorderLayout.WEST);
    
    aus = new JTextArea();
    aus.setPreferredSize(new Dimension(200, 200));
    aus.setLineWrap(true);
    aus.setFont(new Font("MS Sans Serif", Font.PLAIN, 14));
    aus.setBackground(new Color(230, 230, 230));
    aus.setEditable(false);
    meinPanel.add(aus, BorderLayout.EAST);
    
    senden = new JButton("Absenden");
    senden.addActionListener(this);
    meinPanel.add(senden, BorderLayout.CENTER);
    
    pack();
    setResizable(false);
    Dimension screenSize =
      Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the window using the size computed by pack.
    setLocation((screenSize.width - getSize().width)/2,
      (screenSize.height - getSize().height)/2);
    setVisible(true);
  }

  public void run() 
  {
    // Runs until the process exits; the one-second pause comes before each accept, which then
    // blocks until a peer connects.
    while (true) 
    {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {}
      // The resource block closes each connection after one message. A failed read skips that
      // message and the loop goes on.
      try (Socket lauscher = myServer.accept()) {
        /*
        auf Verbindung warten und eine in
        einen Stream umwandeln
        */
        InputStreamReader portLeser =
          new InputStreamReader(lauscher.getInputStream());
        BufferedReader eingabe =
          new BufferedReader(portLeser);
        /*
        wenn Daten anliegen, alle Zeilen bis zum Verbindungsende als Text
        im Event-Thread an das Textfeld weiterreichen
         */
        String text = eingabe.readLine();
        // Joins the remaining lines with newlines, so lines "hi" and "there" become "hi\nthere".
        for (String zeile; (zeile = eingabe.readLine()) != null; )
          text += "\n" + zeile;
        final String nachricht =
          lauscher.getInetAddress().getHostAddress() + 
          ": " + text + "\n";
        SwingUtilities.invokeLater(new Runnable() {
          // Prepends, so the newest message is always at the top.
          public void run() { aus.setText(nachricht + aus.getText()); }
        });
        eingabe.close();
      } catch (IOException e) {}
    }
  }

  public void actionPerformed(ActionEvent e) 
  {
    try {
      // Runs on the event thread, so connecting to an unreachable peer freezes the window until it
      // fails; on failure the typed text is kept because setText is skipped.
      myClient = new Socket(peer.getText(), 6000);
      PrintWriter ausgabe = 
        new PrintWriter(myClient.getOutputStream(), true);
      ausgabe.println(ein.getText());
      ein.setText("");
      // Closing the writer closes the socket, which ends the receiver's readLine loop.
      ausgabe.close();
    } catch (IOException ex) { }
  }

  public static void main(String[] args) 
  {
    JavaChat myChat = new JavaChat();
    try {
      myChat.initialize();
    } catch (IOException e) {
      System.out.println("Socket-Fehler!");
    }
  }
}
