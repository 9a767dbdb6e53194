import static org.junit.Assert.assertTrue;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

/** Help > Help Index: the page, a link, and the back and forward buttons. */
public class HelpDialogTest {

  static void shows(HelpDialog hd, String page, String text) throws InterruptedException {
    while (hd.text.getPage() == null || !hd.text.getPage().toString().endsWith(page) || !hd.text.getText().contains(text))
      Thread.sleep(20);
  }

  @Test(timeout = 30000)
  public void showsIntroAndStepsBackAndForwardThroughLinks() throws Exception {
    HelpDialog hd = new HelpDialog();
    shows(hd, "help/intro.html", "Where to find what");
    URL link = new URL(hd.text.getPage(), "models.html");
    hd.text.fireHyperlinkUpdate(new HyperlinkEvent(hd.text, HyperlinkEvent.EventType.ACTIVATED, link));
    shows(hd, "help/models.html", "The formalism");
    hd.prev.doClick();
    shows(hd, "help/intro.html", "Where to find what");
    hd.next.doClick();
    shows(hd, "help/models.html", "The formalism");
    hd.prev.doClick();
    shows(hd, "help/intro.html", "Where to find what");
    hd.text.fireHyperlinkUpdate(new HyperlinkEvent(hd.text, HyperlinkEvent.EventType.ACTIVATED, link));
    shows(hd, "help/models.html", "The formalism");
    hd.next.doClick(); // nothing ahead: the page stays
    hd.prev.doClick();
    hd.prev.doClick(); // nothing before intro.html
    shows(hd, "help/intro.html", "Where to find what");
    assertTrue(hd.current == 0 && hd.history.size() == 2);
  }
}
