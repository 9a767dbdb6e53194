/*
 * Computes AR and CT distributions through the NewDistribution dialog and bounds on them through
 * ApproxDistrib, and checks them against closed forms and against each other. The distribution
 * helper fills the dialog, presses OK and polls the new series until it stops changing. Most cases
 * are run on a two-state model or on the three-state text below.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Add AR/CT Distribution through NewDistribution and AnalysisRunner, and Approx. Distribution. */
public class DistributionTest {
  /**
   * Three states x = 0..2 starting in x = 0, rewards 0.5, 2 and 3, with rates 0→1 at 1, 1→2 at 2,
   * 1→0 at 1, 2→0 at 0.5 and 2→1 at 0.7.
   */
  static final String THREE_STATES = "Const\nVar\n\tx = 0..2;\nState\nMatrix Q\n\tx == 0 -> (1) : 1;\n"
      + "\tx == 1 -> (2) : 2;\n\tx == 1 -> (0) : 1;\n\tx == 2 -> (0) : 0.5;\n\tx == 2 -> (1) : 0.7;\n"
      + "Vector R\n\tx == 0 : 0.5;\n\tx == 1 : 2;\n\tx == 2 : 3;\nVector P0\n\tx == 0 : 1;\n";

  @BeforeClass
  public static void options() {
    new MainWindow(); // holds the global options that AnalysisRunner reads
  }

  /**
   * ar picks the AR or the CT dialog; at goes into the point field and from, to and steps give the
   * grid of x values.
   */
  static DataSeries distribution(MRM mrm, boolean ar, double at, String from, String to, String steps)
      throws InterruptedException {
    MRMAnalyser an = new MRMAnalyser(mrm);
    NewDistribution nd = new NewDistribution(an, ar);
    nd.point.setText("" + at);
    nd.from.setText(from);
    nd.to.setText(to);
    nd.steps.setText(steps);
    nd.ok_actionPerformed(null);
    DataSeries ds = an.getDataSeries()[0];
    // The series is filled while changing is set, so its values are read only after the flag
    // clears.
    while (ds.changing)
      Thread.sleep(50);
    return ds;
  }

  /**
   * Reads column col of row row as a double; yvals holds the y columns without x.
   */
  static double y(DataSeries ds, int row, int col) {
    return ((DataItem) ds.items.elementAt(row)).yvals[col];
  }

  @Test(timeout = 120000)
  public void prsArDistributionWithEachAlgorithm() throws Exception {
    MRMType prs = new PRSType();
    for (int algorithm = 0; algorithm < 3; algorithm++) {
      prs.getOption("Algorithm for AR distribution").setValue(Integer.valueOf(algorithm));
      // Algorithm index 1 is run on a raw model, the other two on the formalism text.
      MRM mrm = algorithm == 1 ? MomentsTest.raw(prs, new double[][] {{0, 1, 1.5}, {1}, {1}})
                               : MomentsTest.formalism(prs, MomentsTest.TWO_STATES);
      DataSeries ds = distribution(mrm, true, 2, "0", "2.5", "6");
      assertEquals(6, ds.items.size());
      for (int i = 0; i < 6; i++) {
        double w = 0.5 * i;
        assertEquals(w, ((DataItem) ds.items.elementAt(i)).xval, 1e-12);
        // Worked case: i = 2 gives w = 1.0 and an expected 1 - e^-1.5 ≈ 0.7769; from w = 2 on the
        // expected value is 1. Column 1 must be the complement of column 0.
        assertEquals(w < 2 ? 1 - Math.exp(-1.5 * w) : 1, y(ds, i, 0), 1e-6);
        assertEquals(1 - y(ds, i, 0), y(ds, i, 1), 1e-12);
      }
    }
  }

  @Test(timeout = 120000)
  public void prsCtDistribution() throws Exception {
    // From 0.3 to 1.8 in 4 steps gives x = 0.3, 0.8, 1.3, 1.8, a spacing of 0.5.
    DataSeries ds = distribution(MomentsTest.formalism(new PRSType(), MomentsTest.TWO_STATES), false, 1, "0.3", "1.8", "4");
    for (int i = 0; i < 4; i++) {
      double t = 0.3 + 0.5 * i;
      assertEquals(t, ((DataItem) ds.items.elementAt(i)).xval, 1e-12);
      // Zero before t = 1 and e^-1.5 ≈ 0.2231 from there on.
      assertEquals(t < 1 ? 0 : Math.exp(-1.5), y(ds, i, 0), 1e-6);
    }
  }

  @Test(timeout = 120000)
  public void arDistributionMeanIsTheFirstMoment() throws Exception {
    MRM mrm = MomentsTest.formalism(new PRSType(), THREE_STATES);
    // Element [0][2] of the moment table is taken as the mean to compare with.
    double mean = MomentsTest.moments(mrm, true, "Time", 1, "1", "1", "1", false)[0][2];
    DataSeries ds = distribution(mrm, true, 1, "0.5", "3", "201");
    // 201 points over [0.5, 3] give 200 intervals of h = 2.5 / 200 = 0.0125; Simpson's rule needs
    // that even count.
    double h = 2.5 / 200, integral = 0;
    for (int i = 0; i <= 200; i++) // Simpson's rule for the integral of 1 - F over [0.5, 3]
      integral += (i == 0 || i == 200 ? 1 : i % 2 == 1 ? 4 : 2) * (1 - y(ds, i, 0)) * h / 3;
    // The mean is the integral of 1 - F from 0; [0, 0.5] is counted with 1 - F = 1, and the tail
    // beyond 3 as zero.
    assertEquals(mean, 0.5 + integral, 1e-4);
  }

  @Test(timeout = 120000)
  public void approxDistributionBoundsHoldTheComputedDistribution() throws Exception {
    MRM mrm = MomentsTest.formalism(new PRSType(), THREE_STATES);
    DataSeries exact = distribution(mrm, true, 1, "0.5", "3", "6");
    MRMAnalyser an = new MRMAnalyser(mrm);
    DataSeries moments = MomentsTest.series(an, true, "Time", 1, "1", "1", "1", 5, false);
    // ApproxDistrib reads the selected row of the moment series, so a row must be chosen before it
    // is built.
    moments.table.setRowSelectionInterval(0, 0);
    ApproxDistrib ad = new ApproxDistrib(an, moments);
    ad.from.setText("0.5");
    ad.to.setText("3");
    ad.steps.setText("6");
    ad.ok_actionPerformed(null);
    // Index 1, because the moment series added first sits at index 0.
    DataSeries bounds = an.getDataSeries()[1];
    assertEquals(4, bounds.cols);
    // Rows 0 and 5, the ends of the range, are left out of the bound checks.
    for (int i = 1; i < 5; i++) {
      // Column 1 is checked as a lower bound and column 0 as an upper bound on the exact values,
      // with 1e-9 slack.
      assertTrue(y(bounds, i, 1) <= y(exact, i, 0) + 1e-9);
      assertTrue(y(exact, i, 0) <= y(bounds, i, 0) + 1e-9);
      assertEquals(1 - y(bounds, i, 1), y(bounds, i, 2), 1e-12);
    }
  }

  @Test(timeout = 60000)
  public void approxDistributionOfExponentialMoments() throws Exception {
    MRMAnalyser an = new MRMAnalyser(MomentsTest.formalism(new PRSType(), THREE_STATES));
    // 1, 1, 2, 6, 24 are k! for k = 0..4, the moments of a unit-rate exponential, so the CDF in
    // question is 1 - e^-x.
    DataSeries moments = new DataSeries("# Time\t0. moment\t1. moment\t2. moment\t3. moment\t4. moment\n1 1 1 2 6 24\n");
    moments.usedPS = new MRMParameterSet();
    an.addDataSeries(moments);
    moments.table.setRowSelectionInterval(0, 0);
    // One run with 3 and one with 5 moments; they become series 1 and 2.
    for (int k : new int[] {3, 5}) {
      ApproxDistrib ad = new ApproxDistrib(an, moments);
      ad.upper.setText("1e200");
      ad.numofmoms.setValue(k);
      ad.from.setText("0.5");
      ad.to.setText("4");
      ad.steps.setText("8");
      ad.ok_actionPerformed(null);
    }
    DataSeries three = an.getDataSeries()[1], five = an.getDataSeries()[2];
    for (int i = 0; i < 8; i++) {
      // Eight steps from 0.5 to 4 put row i at x = 0.5 (i + 1).
      double x = 0.5 * (i + 1), cdf = 1 - Math.exp(-x);
      assertTrue(y(five, i, 1) <= cdf && cdf <= y(five, i, 0));
      assertTrue(y(three, i, 1) <= cdf && cdf <= y(three, i, 0));
      // The band from five moments must be no wider than the one from three.
      assertTrue(y(five, i, 0) - y(five, i, 1) <= y(three, i, 0) - y(three, i, 1) + 1e-12);
    }
  }
}
