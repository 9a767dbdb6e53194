import java.util.Iterator;

public class PUVector extends UVector {
	/**
	 * Constructs a PUVector with the specified name. A PUVector is intended to store
	 * probabilities, therefore all its values should be >=0 and <=1 and their sum should always
	 * be equal to 1.
	 *
	 * @param name String the name of the PUVector.
	 * @param descr String a description of this PUVector.
	 */
  public PUVector(String name, String descr) {
    super(name, descr);
  }

  /**
   * This method checks if values in this UVector are valid probabilities. All its values should
   * be >=0 and <=1 and their sum should always be equal to 1.
   *
   * @return String an error message if the parameter is invalid or NULL if the parameter is valid.
   */
  public String check() {
    double sum = 0;
    for (Iterator i = val.iterator(), j = state.iterator(); i.hasNext();) {
      double d = ((Double)i.next()).doubleValue();
      int e = ((Integer)j.next()).intValue();
      if (d < 0 || d > 1)
        return name + ": elements of this vector must be probabilities! (element " + e + ")";
      sum += d;
    }
    if (Math.abs(sum - 1) > 1e-9)
      return name + ": sum of elements must be =1!";
    return null;
  }
}
