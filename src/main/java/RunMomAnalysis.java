/**
 * Runs one MRM moment analysis on its own thread: run() calls the AR variant when isAR is true and
 * the CT variant otherwise. It passes the parameter set, the running string, the start–end range,
 * the step count, the number of moments and the norm flag. It then sets ready so a polling caller
 * knows the model call returned; if that call throws, ready stays false.
 */
class RunMomAnalysis extends Thread {
  public MRM model;
  public MRMParameterSet ps;
  public String running;
  public double start, end;
  public int steps, numOfMoms;
  public boolean norm;
  AnalysisRunner ar;
  public boolean ready = false;
  public boolean isAR = true; // ar or ct analysis
  public RunMomAnalysis(AnalysisRunner ar, MRM model, MRMParameterSet ps, String running, double start, double end, int steps, int numOfMoms, boolean norm, boolean isar) {
    super();
    isAR = isar;
    this.ar = ar;
    this.model = model;
    this.ps = ps;
    this.running = running;
    this.start = start;
    this.end = end;
    this.steps = steps;
    this.numOfMoms = numOfMoms;
    this.norm = norm;
}
public void run() {
  if (isAR)
    model.getARMoments(ps, running, start, end, steps, numOfMoms, norm);
  else
    model.getCTMoments(ps, running, start, end, steps, numOfMoms, norm);
    ready = true;
  }
}
