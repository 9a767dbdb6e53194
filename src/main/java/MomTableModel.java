/*
 * A read-only table model that presents a results matrix row for row. Column zero is headed by the
 * running label and each later column i is headed "i. moment".
 */
import javax.swing.table.AbstractTableModel;

class MomTableModel extends AbstractTableModel {

  double[][] results;
  String running;

  public MomTableModel(String running, double[][] results) {
      this.running=running;
      this.results = results;
  }

  public int getColumnCount() {
      // The column count is read from row zero, so an empty results array throws here, and shorter
      // rows would fail in getValueAt.
      return results[0].length;
  }

  public String getColumnName(int i) {
      if (i==0) {
        return running;
      }
      else {
        return ""+i+". moment";
      }  
  }

  public int getRowCount() {
      return results.length;
  }

  public Object getValueAt(int row, int col) {
     return new Double( results[row][col] );
  }

  public boolean isCellEditable(int r, int c) {
      return false;
  }
  
}
