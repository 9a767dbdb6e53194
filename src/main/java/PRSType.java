import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Preemptive Resume MRM type, the only type here that answers every accumulated reward and
 * completion time query.
 */
public class PRSType implements MRMType {
  Vector options = new Vector();
	/**
	 * These strings are the labels of the algorithm choice, and their order in the constructor's
	 * array gives each one its index.
	 */
	public final static String ALGO_SILVA = "Gail-Silva";
	public final static String ALGO_BRUNO = "Nabli-Sericola";
	public final static String ALGO_DONATIELLO = "Donatiello-Grassi";

	/**
	 * Constructs the Preemptive Resume MRM type.
	 */
  public PRSType() {
    // The value is an index into the choice list, so the default 0 selects ALGO_SILVA.
    Option algo = new Option("Algorithm for AR distribution", Option.CHOICE, new Integer(0));
    options.add(algo);
    // Array order fixes the indices: 0 Gail-Silva, 1 Nabli-Sericola, 2 Donatiello-Grassi.
    // Reordering changes which algorithm a stored index selects.
    String[] algos = {ALGO_SILVA, ALGO_BRUNO, ALGO_DONATIELLO};
    algo.addChoice(algos);
    algo.addDescription("<html><body bgcolor=%BG%><h2>Algorithm</h2>The algorithm used by the " +
      "prs mrm solver to compute the distribution of the accumulated reward. The selected algorithm " +
      "can be fine tuned by the options below.</body></html>");
    // Default epsilon is 1e-7, stricter than the 1e-4 used by the other types.
    Option epsilon= new Option("Epsilon", Option.DOUBLE, new Double(1e-7));
    options.add(epsilon);
    epsilon.addDescription("<html><body bgcolor=%BG%><h2>Epsilon</h2> The maximal allowed error of the computation." +
      "Larger value speeds up computation but decreases accuracy." +
      "</body></html>");
  }

  /**
   * @return boolean true if this MRM can compute moments of the accumulated reward.
   */
  public boolean canComputeARMoms() {
    return true;
  }

  /**
   * @return boolean true if this MRM can compute the distribution of the accumulated reward.
   */
  public boolean canComputeARDistr() {
    return true;
  }

  /**
   * @return boolean true if this MRM can compute moments of the completion time.
   */
  public boolean canComputeCTMoms() {
    return true;
  }

  /**
   * @return boolean true if this MRM can compute the distribution of the completion time.
   */
  public boolean canComputeCTDistr() {
    return true;
  }

  /**
   * @return boolean true if this MRM type can draw a diagram of its state space.
   */
  public boolean canDrawStateSpace() {
    return true;
  }

  /**
   * @return String a text describing the options and/or capabilities of
   * the MRM type.
   */
  public String getDescription() {
    return "<html><body><h2>Preemptive Resume MRM</h2></body></html>";
  }

  /**
   * @param  shname String to name the new MRM.
   * @param   fname String the name of the file with MRM parameters.
   * @return MRM a new MRM with the specified name, created from the File.
   */
  public MRM getInstance(String shname, String fname, boolean isRaw) {
    return new PRSMRM(this, shname, fname, isRaw);
  }

  /**
   * @return String the mnemonic of this MRM type.
   */
  public String getMnemonic() {
    return "prs";
  }

  /**
   * @return String the name of this mrm type.
   */
  public String getName() {
    // Also used as the options dialog key and tree label, so it must stay unique among types.
    return "Preemptive Resume MRM";
  }

  /**
   * @param  name String the name of the parameter.
   * @return Option the option.
   */
  public Option getOption(String name) {
    // Exact, case-sensitive name match; null when absent.
    for (Iterator i = options.iterator(); i.hasNext(); ) {
      Option o = (Option)i.next();
      if (o.getName().equals(name))
        return o;
    }
    return null;
  }

  /**
   * @return Option[] the options of this MRM type.
   */
  public Option[] getOptions() {
    // A new array on each call, in insertion order, holding the shared Option objects.
    Option[] opts = new Option[options.size()];
    Enumeration e = options.elements();
    int i = 0;
    while (e.hasMoreElements())
      opts[i++] = (Option)e.nextElement();
    return opts;
  }


  public String toString() {
    return getName();
  }
}
