/*
 * Drives the main window's menus through actionPerformed with the menu items as sources, answering
 * the dialogs that open from threads queued first. The newModel and open helpers create or load a
 * model and return frame 0 of the desktop. Cases cover the menu bar and look and feel, new and
 * opened models of each type, the Windows menu, raw model checks and when the Analyse items are
 * enabled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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
    // Only the name is filled, so the dialog's default type is taken, which must give a PRS
    // formalism editor.
    Gui.answer(NewMRMDialog.class, d -> {
      d.mname.setText("m");
      d.okbutton.doClick();
    });
    mw.actionPerformed(new ActionEvent(mw.menuNew, 0, "New"));
    MRM mrm = (MRM) mw.desktop.getAllFrames()[0];
    assertTrue(mrm instanceof PRSMRM);
    // The title joins the given name and the .frm ending.
    assertEquals("Edit m.frm", mrm.getTitle());
    assertTrue(mrm.modelDef.getText().startsWith("type prs;\n\nConst\n"));
  }

  static MRM newModel(MainWindow mw, int type, boolean raw) {
    Gui.answer(NewMRMDialog.class, d -> {
      // type indexes the dialog's type list; raw picks table editing over formalism text.
      d.mrmtypelist.setSelectedIndex(type);
      d.raw.setSelected(raw);
      d.okbutton.doClick();
    });
    mw.actionPerformed(new ActionEvent(mw.menuNew, 0, "New"));
    return (MRM) mw.desktop.getAllFrames()[0];
  }

  @Test(timeout = 60000)
  public void newRawModelOfEachTypeHasItsTables() {
    // Tab titles expected for type indexes 0 to 3.
    String[] tables = {"Q R P0", "Q R Alpha P0", "Q R S P0", "Q R S Alpha P0"};
    for (int type = 0; type < 4; type++) {
      MRM mrm = newModel(new MainWindow(), type, true);
      assertTrue(mrm.isRaw);
      String titles = "";
      for (int i = 0; i < mrm.tabbed.getTabCount(); i++)
        titles += (i > 0 ? " " : "") + mrm.tabbed.getTitleAt(i);
      assertEquals(tables[type], titles);
    }
  }

  static MRM open(MainWindow mw, File file) {
    Gui.chooseFile(file.getAbsoluteFile());
    mw.actionPerformed(new ActionEvent(mw.menuOpen, 0, "Open"));
    return (MRM) mw.desktop.getAllFrames()[0];
  }

  @Test(timeout = 60000)
  public void saveAndOpenKeepRawAndFormalismModels() {
    MRM raw = MomentsTest.raw(new SOPILType(), new double[][] {{0, 1, 1.5, 1, 0, 2e-4}, {1, 2}, {0.5}, {1, 0.25}, {1}});
    raw.save("tmp/m.rrm");
    MRM back = open(new MainWindow(), new File("tmp/m.rrm"));
    assertTrue(back instanceof SOPILMRM && back.isRaw);
    assertEquals("m.rrm", back.getName());
    assertEquals(raw.saveModelToString(), back.saveModelToString());
    // The model is marked changed before a save that fails.
    raw.setDirty(true);
    // The error pane from the failed save is answered with OK.
    Gui.optionPane(JOptionPane.OK_OPTION);
    raw.save("tmp/no-such-folder/m.rrm");
    // After a failed save the model stays dirty.
    assertTrue(raw.isDirty());

    MRM formalism = MomentsTest.formalism(new PILType(), MomentsTest.TWO_STATES);
    formalism.save("tmp/m.frm");
    back = open(new MainWindow(), new File("tmp/m.frm"));
    assertTrue(back instanceof PILMRM && !back.isRaw);
    assertEquals(formalism.modelDef.getText(), back.modelDef.getText());
  }

  @Test(timeout = 60000)
  public void lookAndFeelSwitchesToMetalAndBack() {
    MainWindow mw = new MainWindow();
    // The source item picks the look and feel; lookf is the command both switches share.
    mw.actionPerformed(new ActionEvent(mw.mMetallf, 0, "lookf"));
    assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
    mw.actionPerformed(new ActionEvent(mw.mKunststofflf, 0, "lookf"));
    assertEquals("com.incors.plaf.kunststoff.KunststoffLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
  }

  @Test(timeout = 60000)
  public void windowsMenuListsTheFramesAndSelectsTheChosenOne() throws Exception {
    MainWindow mw = new MainWindow();
    mw.setVisible(true);
    MRM first = newModel(mw, 0, true);
    MRM second = newModel(mw, 1, true);
    assertTrue(second.isSelected());
    // Filling the Windows menu adds one item per frame, here two.
    mw.windows_menuSelected(null);
    assertEquals(2, mw.windows.getItemCount());
    JMenuItem item = null;
    for (int i = 0; i < 2; i++)
      if (mw.windows.getItem(i).getText().equals(first.getTitle()))
        item = mw.windows.getItem(i);
    // Clicking the first frame's item must select it in place of the second.
    item.doClick();
    assertTrue(first.isSelected());
  }

  @Test(timeout = 60000)
  public void checkModelReportsRawErrors() {
    MainWindow mw = new MainWindow();
    mw.setVisible(true);
    MRM mrm = newModel(mw, 1, true);
    ((UMatrix) mrm.matrices.get(0)).addLine(0, 0, 1.0);
    String[] message = Gui.optionPane(JOptionPane.OK_OPTION);
    mw.actionPerformed(new ActionEvent(mw.checkModel, 0, "CheckModel"));
    // Through the menu the message is prefixed with the model's name; checkModel alone returns it
    // without that prefix.
    assertEquals(mrm.getName() + ": Q: self-transitions are not allowed! (from 0 to 0)", message[0]);
    ((UMatrix) mrm.matrices.get(0)).clear();
    ((UMatrix) mrm.matrices.get(0)).addLine(0, 1, -1.0);
    assertEquals("Q: negative rates are not allowed! (from 0 to 1)", mrm.checkModel());
    ((UMatrix) mrm.matrices.get(0)).clear();
    ((UVector) mrm.vectors.get(1)).addLine(0, 1.5);
    assertEquals("Alpha: elements of this vector must be between (0,1)! (element 0)", mrm.checkModel());
    ((UVector) mrm.vectors.get(1)).clear();
    ((UVector) mrm.vectors.get(2)).addLine(0, 0.5);
    assertEquals("P0: sum of elements must be =1!", mrm.checkModel());
    ((UVector) mrm.vectors.get(2)).addLine(1, 0.5);
    assertEquals(null, mrm.checkModel());
  }

  @Test(timeout = 60000)
  public void modelActionsStayOffWhileTheGraphEditorIsSelected() throws Exception {
    MainWindow mw = new MainWindow();
    mw.setVisible(true);
    mw.actionPerformed(new ActionEvent(mw.openGraph, 0, "Grapheditor"));
    // The graph editor frame is selected, so no model is current.
    mw.desktop.getAllFrames()[0].setSelected(true);
    mw.actionPerformed(new ActionEvent(mw.checkModel, 0, "CheckModel")); // Ctrl-K before the menu was opened
    mw.analyse_menuSelected(null);
    // Opening the Analyse menu must leave Draw State Space disabled while a non-model frame is
    // selected.
    assertFalse(mw.drawStateSpace.isEnabled());
  }

  @Test(timeout = 60000)
  public void checkModelSumsP0WithinRounding() {
    // 0.7 + 0.2 + 0.1 need not add up to exactly 1.0 in double arithmetic; the check must still
    // accept it.
    MRM mrm = MomentsTest.raw(new PRSType(), new double[][] {{0, 1, 1, 1, 2, 2}, {1, 2, 0}, {0.7, 0.2, 0.1}});
    assertEquals(null, mrm.checkModel());
    ((UVector) mrm.vectors.get(1)).delLine(2);
    assertEquals("P0: sum of elements must be =1!", mrm.checkModel());
  }
}
