/**
 * Mutable pair of a name and a double value, both set by the constructor.
 */
public class Parameter {
  public String name;
  public double value;
  public Parameter(String n, double val) {
    super();
    this.name = n;
    this.value = val;
  }
}
