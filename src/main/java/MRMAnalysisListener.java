/**
 * Callbacks through which an analysis signals start and finish, reports progress with
 * updateStatus, and hands over rows of results with addResults.
 */
public interface MRMAnalysisListener {
  public abstract  void updateStatus(String algoname, int step, int maxstep, String name, int time, int maxtime, String msg);
  public abstract  void addResults(double[][] res);
  public abstract void finish();
  public abstract void start();
}
