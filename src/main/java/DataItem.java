/**
 * Mutable record pairing one x value with y values and two extras.
 */
class DataItem {
   public double xval;
   public double[] yvals;
   public double opt1;
   public double opt2;
}
