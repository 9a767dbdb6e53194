/*
 * Drives the diagram editor and workspace saving against a main window that holds one raw model
 * with one moment series. The workspace fixture builds that window; editorWithCurves opens an
 * editor and answers its Add Data Source dialog so both y columns become curves. The tests then
 * check the gnuplot script and data, the image and icon, export, import, a failing log-scale plot,
 * and what Save and Open Workspace keep.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

/** The graph editor through gnuplot, and Save/Open Workspace. */
public class GraphEditorTest {
  /**
   * A commented header, then three rows of time, 0th moment and 1st moment.
   */
  static final String SERIES = "# Time\t0. moment\t1. moment\n0.0\t1.0\t0.0\n1.0\t1.0\t0.5\n2.0\t1.0\t0.75\n";

  /** A main window holding a raw prs model and its analyser with one data series. */
  static MainWindow workspace() {
    MainWindow mw = new MainWindow();
    mw.setVisible(true);
    // The first registered model type is used, built raw from the given tables.
    MRM mrm = MomentsTest.raw((MRMType) mw.mrmTypes.get(0), new double[][] {{0, 1, 1.5}, {1}, {1}});
    mrm.mw = mw;
    mw.desktop.add(mrm);
    mw.openAnalyserWindow(mrm);
    DataSeries ds = new DataSeries(SERIES);
    // Marks the series as holding moments; the reopen tests check that this flag is kept.
    ds.momentType = true;
    mw.getAnalyser(mrm).addDataSeries(ds);
    return mw;
  }

  static DiagramEditor editorWithCurves(MainWindow mw) throws InterruptedException {
    DiagramEditor de = new DiagramEditor(mw);
    mw.desktop.add(de);
    de.setVisible(true);
    Thread answer = Gui.answer(AddDataSource.class, d -> {
      // Choosing rows 0 and 1 of the series list adds two curves, one per y column.
      d.modelList.setSelectedIndex(0);
      d.dsList.setSelectionInterval(0, 1);
      d.ok.doClick();
    });
    de.addDS_actionPerformed(null);
    // join keeps the test from reading the editor before the dialog has been answered.
    answer.join();
    return de;
  }

  @Test(timeout = 60000)
  public void plotsCurvesWithMoreOptionsThroughGnuplot() throws Exception {
    DiagramEditor de = editorWithCurves(workspace());
    assertEquals(2, de.dsm.getRowCount());
    de.diagOptions.style.setSelectedItem("with points");
    de.diagOptions.xlabelField.setText("time");
    de.diagOptions.ylabelField.setText("moment");
    de.diagOptions.legendPlace.setSelectedItem("none");
    // ok_actionPerformed applies the options dialog's fields to the editor.
    de.diagOptions.ok_actionPerformed(null);
    de.logY.setSelected(true);
    // Deleting the old image first makes the length check below prove that this redraw wrote one.
    new File("tmp/plot.gif").delete();
    de.redraw_actionPerformed(null);
    String src = de.gpSrc.getText();
    assertTrue(src, src.contains("set logscale y\n"));
    assertTrue(src, src.contains("set xlabel 'time'\nset ylabel 'moment'\nunset key\n"));
    // The second curve is written as index 1 of the data file and drawn with the chosen style.
    assertTrue(src, src.contains("'tmp/data' index 1 t '1. moment' with points"));
    assertTrue(de.gpData.getText().contains("2.0\t0.75\n"));
    assertTrue(new File("tmp/plot.gif").length() > 0);
    assertTrue(de.plot.getIcon() != null);
  }

  @Test(timeout = 60000)
  public void exportSourceWritesDataAndScript() throws Exception {
    DiagramEditor de = editorWithCurves(workspace());
    File data = new File("tmp/export.dat"), script = new File("tmp/export.gp");
    // The GPExport dialog is answered with both target paths before exportSrc opens it.
    Gui.answer(GPExport.class, d -> {
      d.dataFile.setText(data.getPath());
      d.scriptFile.setText(script.getPath());
      d.ok.doClick();
    });
    de.exportSrc_actionPerformed(null);
    // Each file holds exactly the text the editor shows.
    assertEquals(de.gpData.getText(), new String(Files.readAllBytes(data.toPath())));
    assertEquals(de.gpSrc.getText(), new String(Files.readAllBytes(script.toPath())));
    assertTrue(de.gpSrc.getText().contains("plot 'tmp/data' index 0 t '0. moment' with lines, 'tmp/data' index 1"));
  }

  @Test(timeout = 60000)
  public void importAddsOneCurvePerColumn() throws Exception {
    MainWindow mw = workspace();
    DiagramEditor de = new DiagramEditor(mw);
    mw.desktop.add(de);
    DataSeries ds = mw.getAnalyser((MRM) mw.getModels().get(0)).getDataSeries()[0];
    File file = new File("tmp/series.txt");
    try (FileWriter w = new FileWriter(file)) {
      w.write(ds.exportString());
    }
    Gui.chooseFile(file.getAbsoluteFile());
    de.load_actionPerformed(null);
    // One curve per y column of the imported series.
    assertEquals(2, de.dsm.getRowCount());
    DataSource second = (DataSource) de.dsm.data.get(1);
    assertArrayEquals(new double[] {0, 0.5, 0.75}, second.yval, 0);

    Files.write(file.toPath(), "time value\n0 1\n".getBytes()); // a header line not commented out
    // The error pane is answered with OK, and its message is kept for the assertion below.
    String[] message = Gui.optionPane(JOptionPane.OK_OPTION);
    Gui.chooseFile(file.getAbsoluteFile());
    de.load_actionPerformed(null);
    assertTrue(message[0], message[0].startsWith("Data series import error!"));
    // The failed import adds no curve to the two already there.
    assertEquals(2, de.dsm.getRowCount());
  }

  @Test(timeout = 60000)
  public void logScaleOfZeroCurveLeavesNoPlotAndNoFileOpen() throws Exception {
    MainWindow mw = workspace();
    DiagramEditor de = new DiagramEditor(mw);
    mw.desktop.add(de);
    de.setVisible(true);
    File file = new File("tmp/zero.txt");
    // Every y value is 0, which has no logarithm.
    Files.write(file.toPath(), "0 0\n1 0\n".getBytes());
    Gui.chooseFile(file.getAbsoluteFile());
    de.load_actionPerformed(null);
    de.logY.setSelected(true);
    de.redraw_actionPerformed(null); // gnuplot draws nothing: no y value is defined on a log scale
    assertEquals(null, de.plot.getIcon());
    String open = "";
    // /proc/self/fd lists the files this process holds open, so the check below shows no handle on
    // plot.gif is left.
    for (File fd : new File("/proc/self/fd").listFiles())
      open += fd.getCanonicalPath() + " ";
    assertFalse(open, open.contains("plot.gif"));
  }

  @Test(timeout = 60000)
  public void workspaceSurvivesSaveAndOpen() throws Exception {
    MainWindow mw = workspace();
    MRM mrm = (MRM) mw.getModels().get(0);
    DiagramEditor de = editorWithCurves(mw);
    de.customX.setSelected(true);
    de.xFrom.setText("0.5");
    de.xTo.setText("5");
    de.logY.setSelected(true);
    // The saved workspace holds the model, its series and the editor with its axis settings.
    mw.saveWorkSpace("tmp/test.mws");

    MainWindow back = new MainWindow();
    back.openWorkSpace("tmp/test.mws");
    MRM model = (MRM) back.getModels().get(0);
    assertEquals(mrm.getName(), model.getName());
    assertTrue(model.isRaw);
    assertEquals(mrm.saveModelToString(), model.saveModelToString());
    DataSeries ds = back.getAnalyser(model).getDataSeries()[0];
    assertTrue(ds.momentType);
    assertEquals(3, ds.items.size());
    assertEquals(0.75, ((DataItem) ds.items.get(2)).yvals[1], 0);
    DiagramEditor editor = null;
    for (Object f : back.desktop.getAllFrames())
      if (f instanceof DiagramEditor)
        editor = (DiagramEditor) f;
    assertTrue(editor.customX.isSelected());
    assertEquals("0.5", editor.xFrom.getText());
    assertEquals("5", editor.xTo.getText());
    // logX and autoY were left untouched and must come back at those values.
    assertFalse(editor.logX.isSelected());
    assertTrue(editor.autoY.isSelected());
    assertTrue(editor.logY.isSelected());
    assertEquals(2, editor.dsm.getRowCount());
    assertArrayEquals(new double[] {0, 0.5, 0.75}, ((DataSource) editor.dsm.data.get(1)).yval, 0);
  }

  @Test(timeout = 60000)
  public void seriesWithMalformedNumberKeepsItsRowsAndSavesAgain() throws Exception {
    workspace().saveWorkSpace("tmp/malformed.mws");
    File file = new File("tmp/malformed.mws");
    // Turning 0.75 into 0,75 leaves the third row with a number that does not parse.
    Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace("0.75", "0,75").getBytes());
    MainWindow back = new MainWindow();
    back.openWorkSpace(file.getPath());
    DataSeries ds = back.getAnalyser((MRM) back.getModels().get(0)).getDataSeries()[0];
    // The two good rows stay, and saving again writes them out.
    assertEquals(2, ds.dm.getRowCount());
    back.saveWorkSpace("tmp/malformed.mws");
    assertTrue(new String(Files.readAllBytes(file.toPath())).contains("1.0\t1.0\t0.5\n"));
  }

  @Test(timeout = 60000)
  public void reopenedSeriesCanBeRemoved() throws Exception {
    MainWindow mw = workspace();
    // A second series, so the reopened analyser holds two.
    mw.getAnalyser((MRM) mw.getModels().get(0)).addDataSeries(new DataSeries(SERIES));
    mw.saveWorkSpace("tmp/remove.mws");
    MainWindow back = new MainWindow();
    back.openWorkSpace("tmp/remove.mws");
    MRMAnalyser an = back.getAnalyser((MRM) back.getModels().get(0));
    // Selecting the first result tab must enable Remove Series.
    an.resultPanel.setSelectedIndex(0);
    assertTrue(an.remSeries.isEnabled());
  }
}
