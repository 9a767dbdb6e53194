/*
 * Displays the help HTML pages in a read-only editor pane with back, forward and index buttons.
 * Each page loaded at startup, through the index button or by a clicked link is appended by
 * visited to a history list. prev and next move through that list with go. history and current are
 * the state these methods share, and a page is recorded only after it has loaded.
 */
import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HelpDialog extends JDialog {
  ImageIcon iPrev = new ImageIcon("images/rewind24.gif");
  ImageIcon iNext = new ImageIcon("images/play24.gif");
  BorderLayout borderLayout1 = new BorderLayout();
  JEditorPane text = new JEditorPane();
  JToolBar jToolBar1 = new JToolBar();
  JButton prev = new JButton();
  JButton next = new JButton();
  JButton index = new JButton();
  
  public HelpDialog() throws HeadlessException {
    try {
      jbInit();
      setSize(500,600);
      java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      java.awt.Dimension mine = getSize();
      setLocation( ( (int) screen.getWidth() - (int) mine.getWidth()) / 2,
                   ( (int) screen.getHeight() - (int) mine.getHeight()) / 2);
      // All these steps share one try, so if the intro page fails to load, neither the history
      // entry nor the link listener is set up.
      text.setPage("file:help/intro.html");
      visited(new URL("file:help/intro.html"));
      text.addHyperlinkListener(new Hyperactive());
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Loading the index counts as a new visit, so it drops any forward pages past the current one.
   */
  void index_actionPerformed(ActionEvent e) {
    try {
      text.setPage("file:help/intro.html");
      visited(new URL("file:help/intro.html"));
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, "Help file not found!", "Error!",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Pages shown so far, and the position of the one shown now. */
  Vector history = new Vector();
  /**
   * -1 means the history is empty; visited moves it onto the entry just added.
   */
  int current = -1;

  /**
   * Works like a browser: entries after current are dropped before appending. Example: with
   * history [a, b, c] and current 0 after two back steps, visiting d truncates to [a], appends d,
   * and current becomes 1.
   */
  void visited(URL url) {
    history.setSize(current + 1);
    history.add(url);
    current++;
  }

  void prev_actionPerformed(ActionEvent e) {
    go(current - 1);
  }

  void next_actionPerformed(ActionEvent e) {
    go(current + 1);
  }

  /**
   * Ignores indexes outside the history, so back on the first page and forward on the last do
   * nothing.
   */
  void go(int i) {
    if (i < 0 || i >= history.size()) return;
    try {
      text.setPage((URL) history.elementAt(i));
      // Set only after setPage succeeds, so a failed load leaves the position unchanged.
      current = i;
    }
    catch (IOException ex) {
      JOptionPane.showMessageDialog(this, "Help file not found!", "Error!",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }


  private void jbInit() throws Exception {
    text.setEditable(false);
    text.setText("jEditorPane1");
    text.setContentType("text/html");
    this.getContentPane().setLayout(borderLayout1);
    index.setText("Index");
    index.addActionListener(new HelpDialog_index_actionAdapter(this));
    prev.setIcon(iPrev);
    prev.setText("");
    prev.addActionListener(new HelpDialog_prev_actionAdapter(this));
    next.setIcon(iNext);
    next.setText("");
    next.addActionListener(new HelpDialog_next_actionAdapter(this));
    this.setTitle("Help");
    this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
    jToolBar1.add(prev, null);
    jToolBar1.add(next, null);
    jToolBar1.add(index, null);
    // jScrollPane1 is declared below, but field initialisers run before the constructor calls
    // jbInit, so it already exists here.
    this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(text, null);
  }
  JScrollPane jScrollPane1 = new JScrollPane();

  class Hyperactive implements HyperlinkListener {
    public void hyperlinkUpdate(HyperlinkEvent e) {
      // Only clicks are handled; hover enter and exit events are ignored. Links that target frames
      // go to the HTML document to update its frames and are not added to the history.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        JEditorPane pane = (JEditorPane) e.getSource();
        if (e instanceof HTMLFrameHyperlinkEvent) {
          HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
          HTMLDocument doc = (HTMLDocument)pane.getDocument();
          doc.processHTMLFrameHyperlinkEvent(evt);
        } else {
          try {
            pane.setPage(e.getURL());
            visited(e.getURL());
          } catch (Throwable t) {
            t.printStackTrace();
            JOptionPane.showMessageDialog(HelpDialog.this, "Help file not found!", "Error!",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
  }
}
