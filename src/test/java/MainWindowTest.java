import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JMenuBar;
import javax.swing.UIManager;

import org.junit.Test;

public class MainWindowTest {

  @Test(timeout = 60000)
  public void startBuildsMenusInKunststoffLook() {
    MainWindow mw = new MainWindow();
    JMenuBar bar = mw.getJMenuBar();
    String menus = "";
    for (int i = 0; i < bar.getMenuCount(); i++)
      menus += bar.getMenu(i).getText() + " ";
    assertEquals("File Analyse Windows Options Help ", menus);
    assertEquals("com.incors.plaf.kunststoff.KunststoffLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
  }

  @Test(timeout = 60000)
  public void newOpensPrsFormalismEditorWithTemplate() {
    MainWindow mw = new MainWindow();
    Gui.answer(NewMRMDialog.class, d -> {
      d.mname.setText("m");
      d.okbutton.doClick();
    });
    mw.actionPerformed(new ActionEvent(mw.menuNew, 0, "New"));
    MRM mrm = (MRM) mw.desktop.getAllFrames()[0];
    assertTrue(mrm instanceof PRSMRM);
    assertEquals("Edit m.frm", mrm.getTitle());
    assertTrue(mrm.modelDef.getText().startsWith("type prs;\n\nConst\n"));
  }
}
