/*
 * Exercises the Preferences dialog: writing its panels to the options file, resetting to defaults,
 * reading the file back, and applying a global option through OK but not through Cancel. keep()
 * and restore() save any existing options file in the working directory before each test and put
 * it back afterwards, or delete the file when none existed, because saving overwrites it.
 * component() finds a widget by its option name, so the tests can set values as a user would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Options > Preferences: save, load, defaults, and an option reaching the code that reads it. */
public class OptionsDialogTest {
  static final File OPTIONS = new File("options");
  byte[] kept;

  @Before
  public void keep() throws Exception {
    kept = OPTIONS.exists() ? Files.readAllBytes(OPTIONS.toPath()) : null;
  }

  @After
  public void restore() throws Exception {
    if (kept != null)
      Files.write(OPTIONS.toPath(), kept);
    else
      OPTIONS.delete();
  }

  /**
   * Options and components are parallel arrays. It returns null when no option has the name, so
   * the caller's cast succeeds and the call after it fails.
   */
  static Object component(OptionPanel panel, String name) {
    for (int i = 0; i < panel.options.length; i++)
      if (panel.options[i].getName().equals(name))
        return panel.components[i];
    return null;
  }

  @Test(timeout = 60000)
  public void saveLoadAndDefaults() throws Exception {
    MainWindow mw = new MainWindow();
    OptionsDialog od = mw.odialog;
    OptionPanel prs = (OptionPanel) od.mrmTypes.get("Preemptive Resume MRM");
    ((JComboBox) component(prs, "Algorithm for AR distribution")).setSelectedIndex(2);
    ((JTextField) component(prs, "Epsilon")).setText("0.001");
    ((JCheckBox) component(od.globalPanel, "Close analysis window when finished")).setSelected(true);
    od.save_actionPerformed(null);
    String saved = new String(Files.readAllBytes(OPTIONS.toPath()));
    // The saved text must hold the PRS section with the algorithm index and epsilon in this order,
    // each ending in a semicolon and a newline.
    assertTrue(saved, saved.contains("[Preemptive Resume MRM]\nAlgorithm for AR distribution=2;\nEpsilon=0.001;\n"));

    // Sets YES as the option pane's answer before the defaults are restored.
    Gui.optionPane(JOptionPane.YES_OPTION);
    od.defaults_actionPerformed(null);
    assertEquals(0, ((JComboBox) component(prs, "Algorithm for AR distribution")).getSelectedIndex());
    assertEquals("1.0E-7", ((JTextField) component(prs, "Epsilon")).getText());
    assertFalse(((JCheckBox) component(od.globalPanel, "Close analysis window when finished")).isSelected());

    // Reading the file saved above brings back index 2 and epsilon 0.001, both in the panel
    // widgets and in the option objects; Epsilon is read from index 0 of the main window's types.
    od.load_actionPerformed(null);
    assertEquals(2, ((JComboBox) component(prs, "Algorithm for AR distribution")).getSelectedIndex());
    assertEquals(Integer.valueOf(2), prs.options[0].getValue());
    assertEquals(0.001, (Double) ((MRMType) mw.mrmTypes.get(0)).getOption("Epsilon").getValue(), 0);
  }

  @Test(timeout = 60000)
  public void closeAtFinishReachesTheAnalysisWindow() {
    MainWindow mw = new MainWindow();
    MRMAnalyser an = new MRMAnalyser(MomentsTest.formalism(new PRSType(), MomentsTest.TWO_STATES));
    DataSeries ds = new DataSeries(null, "s", "Time", new String[] {"0. moment"});
    ((JCheckBox) component(mw.odialog.globalPanel, "Close analysis window when finished")).setSelected(true);
    // OK applies the checked box, so a new AnalysisRunner starts with close-at-finish selected.
    mw.odialog.ok_actionPerformed(null);
    assertTrue(new AnalysisRunner(an, ds).closeatfinish.isSelected());
    ((JCheckBox) component(mw.odialog.globalPanel, "Close analysis window when finished")).setSelected(false);
    // Cancel discards the unchecked box, so the next runner still sees the value applied by OK.
    mw.odialog.cancel_actionPerformed(null);
    assertTrue(new AnalysisRunner(an, ds).closeatfinish.isSelected());
  }
}
