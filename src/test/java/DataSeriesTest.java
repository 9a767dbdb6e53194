/*
 * Runs a computed data series through export to a file and back, through its parameter dialog and
 * through removal. The shared analysedModel fixture builds a two-state formalism model and
 * computes one series. The file chooser, the HTML dialog and the option pane open modally, so each
 * answer is queued before the action that opens it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** A data series: Export Series read back, Parameters used..., Remove Series. */
public class DataSeriesTest {

  @BeforeClass
  public static void options() {
    new MainWindow(); // holds the global options that AnalysisRunner reads
  }

  static MRMAnalyser analysedModel() throws Exception {
    MRM mrm = MomentsTest.formalism(new PRSType(), MomentsTest.TWO_STATES);
    MRMAnalyser an = new MRMAnalyser(mrm);
    MomentsTest.series(an, true, "Time", 1, "0", "2", "3", 5, false);
    return an;
  }

  @Test(timeout = 60000)
  public void exportedSeriesReadsBackWithItsColumnsAndValues() throws Exception {
    MRMAnalyser an = analysedModel();
    DataSeries ds = an.getDataSeries()[0];
    File file = new File("tmp/export.txt");
    // Queued before the export call, whose modal chooser would otherwise block this thread.
    Gui.chooseFile(file.getAbsoluteFile());
    an.export_actionPerformed(null);
    DataSeries back = new DataSeries(new String(Files.readAllBytes(file.toPath())));
    assertEquals("Time", back.running);
    assertEquals(ds.label.getText(), back.label.getText());
    assertArrayEquals(ds.ylabels, back.ylabels);
    // The parameter set read back with the series keeps mu at 1.5.
    assertEquals(1.5, back.usedPS.getParameter("mu").value, 0);
    assertEquals(ds.modelString, back.modelString);
    assertEquals(3, back.items.size());
    for (int i = 0; i < 3; i++)
      assertArrayEquals(((DataItem) ds.items.get(i)).yvals, ((DataItem) back.items.get(i)).yvals, 0);
  }

  @Test(timeout = 60000)
  public void parametersUsedAndRemoveSeries() throws Exception {
    MRMAnalyser an = analysedModel();
    String[] shown = new String[1];
    // The answering thread copies the HTML text out before disposing the dialog, so shown[0] is
    // filled once doClick returns.
    Gui.answer(HTMLDialog.class, d -> {
      shown[0] = d.text.getText();
      d.dispose();
    });
    an.getDataSeries()[0].params.doClick();
    // (?s) lets .* cross the newlines of the HTML table around the mu row.
    assertTrue(shown[0], shown[0].matches("(?s).*mu =\\s*</td>\\s*<td align=\"left\">\\s*1.5\\s*</td>.*"));
    // Confirms the removal dialog with Yes before remSeries runs.
    Gui.optionPane(JOptionPane.YES_OPTION);
    an.remSeries_actionPerformed(null);
    assertEquals(0, an.getDataSeries().length);
  }
}
