import static org.junit.Assert.assertTrue;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.Test;

/** Help > Help Index: the page, a link, and the back and forward buttons. */
public class HelpDialogTest {

  /** Waits until the dialog shows the page, loaded up to its title. */
  static void shows(HelpDialog hd, String page, String title) throws InterruptedException {
    // The page loads asynchronously. The URL can change before the document is parsed, so this
    // waits for the title as well.
    while (hd.text.getPage() == null || !hd.text.getPage().toString().endsWith(page)
           || !title.equals(hd.text.getDocument().getProperty(Document.TitleProperty)))
      Thread.sleep(20);
  }

  @Test(timeout = 30000)
  public void showsIntroAndStepsBackAndForwardThroughLinks() throws Exception {
    HelpDialog hd = new HelpDialog();
    shows(hd, "help/intro.html", "MRMSolve2 Help");
    URL link = new URL(hd.text.getPage(), "models.html");
    hd.text.fireHyperlinkUpdate(new HyperlinkEvent(hd.text, HyperlinkEvent.EventType.ACTIVATED, link));
    shows(hd, "help/models.html", "Model files and the formalism language");
    hd.prev.doClick();
    shows(hd, "help/intro.html", "MRMSolve2 Help");
    hd.next.doClick();
    shows(hd, "help/models.html", "Model files and the formalism language");
    hd.prev.doClick();
    shows(hd, "help/intro.html", "MRMSolve2 Help");
    // Following a link after stepping back drops the forward entry, so history stays at intro and
    // models.
    hd.text.fireHyperlinkUpdate(new HyperlinkEvent(hd.text, HyperlinkEvent.EventType.ACTIVATED, link));
    shows(hd, "help/models.html", "Model files and the formalism language");
    // next has no page ahead and must leave the page unchanged.
    hd.next.doClick(); // nothing ahead: the page stays
    hd.prev.doClick();
    hd.prev.doClick(); // nothing before intro.html
    shows(hd, "help/intro.html", "MRMSolve2 Help");
    // Back on intro.html, the first of exactly two history entries.
    assertTrue(hd.current == 0 && hd.history.size() == 2);
  }
}
