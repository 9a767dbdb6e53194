/*
 * Drives the Add Moments dialog end to end for several MRM kinds and checks the rows it produces
 * against closed forms. Models come from formalism text through formalism() or from raw Q triples
 * and vectors through raw(). series() fills the NewMomentSeries fields, presses OK and polls the
 * newest DataSeries until its changing flag clears. moments() then flattens the items into rows of
 * x followed by moments 0 to 2, and options() creates the MainWindow once before any test runs.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Add AR Moments and Add CT Moments through NewMomentSeries and AnalysisRunner, by the stand-in solvers. */
public class MomentsTest {
  /**
   * Two states: mu=1.5 takes state 0 to state 1, reward 1 is earned only in state 0, and the start
   * is state 0, so the first AR moment at time t is (1-e^{-1.5t})/1.5.
   */
  static final String TWO_STATES = "Const\n\tmu = 1.5;\nVar\n\tx = 0..1;\nState\nMatrix Q\n\tx == 0 -> (1) : mu;\n"
      + "Vector R\n\tx == 0 : 1;\nVector P0\n\tx == 0 : 1;\n";

  @BeforeClass
  public static void options() {
    new MainWindow(); // holds the global options that AnalysisRunner reads
  }

  /** Add AR (or CT) Moments with the dialog's choices: the series once the analysis has finished. */
  static DataSeries series(MRMAnalyser an, boolean ar, String running, double time, String from, String to,
                           String steps, int moms, boolean normalized) throws InterruptedException {
    NewMomentSeries nms = new NewMomentSeries(an, ar);
    nms.running.setSelectedItem(running);
    // The fixed parameter is Time for accumulated reward and Reward for completion time, while the
    // combo box picks the one that runs.
    nms.ps.getParameter(ar ? "Time" : "Reward").value = time;
    nms.from.setText(from);
    nms.to.setText(to);
    nms.steps.setText(steps);
    nms.momnum.setValue(moms);
    nms.normalized.setSelected(normalized);
    nms.ok_actionPerformed(null);
    // A null event stands for the OK button, and the new series is the last one the analyser
    // holds.
    DataSeries ds = an.getDataSeries()[an.getDataSeries().length - 1];
    // This loop has no limit of its own, so only the test timeouts bound it.
    while (ds.changing)
      Thread.sleep(50);
    return ds;
  }

  static double[][] moments(MRM mrm, boolean ar, String running, double time, String from, String to, String steps,
                            boolean normalized) throws InterruptedException {
    DataSeries ds = series(new MRMAnalyser(mrm), ar, running, time, from, to, steps, 3, normalized);
    // Each row is x followed by moments 0, 1 and 2, because series() is asked for three moments.
    double[][] rows = new double[ds.items.size()][];
    for (int i = 0; i < rows.length; i++) {
      DataItem item = (DataItem) ds.items.elementAt(i);
      rows[i] = new double[] {item.xval, item.yvals[0], item.yvals[1], item.yvals[2]};
    }
    return rows;
  }

  static MRM formalism(MRMType type, String text) {
    MRM mrm = type.getInstance("m.frm", "m.frm", false);
    // The type line is put in front, so callers pass only the model body.
    mrm.modelDef.setText("type = " + type.getMnemonic() + ";\n" + text);
    return mrm;
  }

  /** A raw model: its Q lines as (from, to, rate) triples, then each vector's values by state. */
  static MRM raw(MRMType type, double[][] tables) {
    MRM mrm = type.getInstance("m.rrm", "m.rrm", true);
    // The k + 2 bound drops a trailing incomplete triple, and an empty first table adds no
    // transitions.
    for (int k = 0; k + 2 < tables[0].length; k += 3)
      ((UMatrix) mrm.matrices.get(0)).addLine((int) tables[0][k], (int) tables[0][k + 1], tables[0][k + 2]);
    // Table v fills vector v-1, indexed by state from 0.
    for (int v = 1; v < tables.length; v++)
      for (int s = 0; s < tables[v].length; s++)
        ((UVector) mrm.vectors.get(v - 1)).addLine(s, tables[v][s]);
    return mrm;
  }

  @Test(timeout = 60000)
  public void prsArMomentsOverTime() throws Exception {
    // From 0 to 2 in 3 steps gives times 0, 1 and 2; at t=1 the first moment is (1-e^{-1.5})/1.5 ≈
    // 0.518.
    double[][] rows = moments(formalism(new PRSType(), TWO_STATES), true, "Time", 1, "0", "2", "3", false);
    assertEquals(3, rows.length);
    assertEquals(0.0, rows[0][2], 1e-9);
    for (int i = 1; i < 3; i++) {
      assertEquals(i, rows[i][0], 0);
      assertEquals(1.0, rows[i][1], 1e-6);
      assertEquals((1 - Math.exp(-1.5 * i)) / 1.5, rows[i][2], 1e-6);
    }
  }

  @Test(timeout = 60000)
  public void prsArMomentsFromHighToLow() throws Exception {
    // When from is above to, the rows run downward: 2, 1, 0.
    double[][] rows = moments(formalism(new PRSType(), TWO_STATES), true, "Time", 1, "2", "0", "3", false);
    for (int i = 0; i < 3; i++) {
      assertEquals(2 - i, rows[i][0], 0);
      assertEquals((1 - Math.exp(-1.5 * (2 - i))) / 1.5, rows[i][2], 1e-6);
    }
  }

  @Test(timeout = 60000)
  public void prsArMomentsWithConstantAsRunningParameter() throws Exception {
    // Mu runs from 1 to 2 in 2 steps at time 2; at mu=1 the first moment is 1-e^{-2} ≈ 0.865.
    double[][] rows = moments(formalism(new PRSType(), TWO_STATES), true, "mu", 2, "1", "2", "2", false);
    assertEquals(2, rows.length);
    for (int i = 0; i < 2; i++) {
      double mu = 1 + i;
      assertEquals(mu, rows[i][0], 0);
      assertEquals((1 - Math.exp(-2 * mu)) / mu, rows[i][2], 1e-6);
    }
  }

  @Test(timeout = 60000)
  public void pilArMomentsNormalized() throws Exception {
    MRM pil = raw(new PILType(), new double[][] {{0, 1, 1.5}, {1}, {1}, {1}});
    double[][] rows = moments(pil, true, "Time", 1, "1", "2", "2", true);
    for (int i = 0; i < 2; i++) {
      double t = 1 + i;
      // Normalized rows hold the n-th moment divided by t^n, so at t=2 the first moment is
      // expected to be 2e^{-3}/2 = e^{-3}.
      assertEquals(t * Math.exp(-1.5 * t) / t, rows[i][2], 1e-6);
      assertEquals(t * t * Math.exp(-1.5 * t) / (t * t), rows[i][3], 1e-6);
    }
  }

  @Test(timeout = 60000)
  public void soArMomentsOfOneState() throws Exception {
    // One state with no transitions and vectors 2, 0.5 and 1; the expected values are 2t and
    // 4t²+0.5t, e.g. 6 and 37.5 at t=3.
    MRM so = raw(new SOType(), new double[][] {{}, {2}, {0.5}, {1}});
    double[][] rows = moments(so, true, "Time", 1, "0", "3", "4", false);
    for (int i = 0; i < 4; i++) {
      assertEquals(2.0 * i, rows[i][2], 1e-6);
      assertEquals(4.0 * i * i + 0.5 * i, rows[i][3], 1e-6);
    }
  }

  @Test(timeout = 60000)
  public void soArMomentsAtOneValueOfAConstant() throws Exception {
    String so = TWO_STATES.replace("Vector P0", "Vector S\n\t0.5;\nVector P0");
    // From 2 to 2 in one step yields a single row, at mu=2.
    double[][] rows = moments(formalism(new SOType(), so), true, "mu", 2, "2", "2", "1", false);
    assertEquals(1, rows.length);
    assertEquals(2, rows[0][0], 0);
    assertEquals((1 - Math.exp(-4)) / 2, rows[0][2], 1e-6);
  }

  @Test(timeout = 60000)
  public void sopilArMomentsWithConstantAsRunningParameter() throws Exception {
    String sopil = TWO_STATES.replace("Vector P0", "Vector S\n\t0.5;\nVector Alpha\n\tx == 0 : 1;\nVector P0");
    double[][] rows = moments(formalism(new SOPILType(), sopil), true, "mu", 2, "1", "2", "2", false);
    // At mu=1 this expects 2e^{-2} ≈ 0.271.
    for (int i = 0; i < 2; i++)
      assertEquals(2 * Math.exp(-2 * (1 + i)), rows[i][2], 1e-6);
  }

  @Test(timeout = 60000)
  public void prsCtMomentsOfOneState() throws Exception {
    // One state with reward rate r=2 and no transitions, so reaching reward w takes exactly w/2
    // and the second moment is its square; the rows are at w = 0, 2 and 4.
    MRM prs = formalism(new PRSType(), "Const\n\tr = 2;\nVar\nState\nMatrix Q\nVector R\n\tr;\n");
    double[][] rows = moments(prs, false, "Reward", 1, "0", "4", "3", false);
    for (int i = 0; i < 3; i++) {
      double w = 2.0 * i;
      assertEquals(w, rows[i][0], 0);
      assertEquals(w / 2, rows[i][2], 1e-6);
      assertEquals(w * w / 4, rows[i][3], 1e-6);
    }
  }

  @Test(timeout = 60000)
  public void prsCtMomentsUnboundedWhereNoRewardIsGainedAnyMore() throws Exception {
    // Reward is earned only in state 0, before a jump at rate 1.5, so reward 1 may never be
    // reached; the row at w=1 expects 1e200 as the first moment while the zeroth moment is 1.
    double[][] rows = moments(formalism(new PRSType(), TWO_STATES), false, "Reward", 1, "0", "1", "2", false);
    assertEquals(0.0, rows[0][2], 0);
    assertEquals(1.0, rows[1][1], 0);
    assertEquals(1e200, rows[1][2], 0);
  }
}
