/**
 * Runs one MRM distribution analysis on its own thread: run() calls the AR variant when isAR is
 * true and the CT variant otherwise, passing the parameter set, x, the start–end range, the step
 * count and the normalization flag. It then sets ready, so a caller polling that field knows the
 * model call returned; if that call throws, ready stays false.
 */
class RunDistrAnalysis extends Thread {
  public MRM model;
  public MRMParameterSet ps;
  public double start, end;
  public int steps;
  AnalysisRunner ar;
  public boolean ready = false;
  public double x;
  public boolean normalized;
 public boolean isAR = true; // ar or ct analysis
  public RunDistrAnalysis(AnalysisRunner ar, MRM model, MRMParameterSet ps, double x, double start, double end, int steps, boolean normalized, boolean isar) {
    super();
    isAR = isar;
    this.ar = ar;
    this.model = model;
    this.ps = ps;
    this.start = start;
    this.end = end;
    this.steps = steps;
    this.x = x;
    this.normalized = normalized;
}
public void run() {
  if (isAR) {
    model.getARDistribution(ps, x, start, end, steps, normalized);
  }
  else {
    model.getCTDistribution(ps,x,start,end,steps,normalized);
  }
    ready = true;
  }
}
