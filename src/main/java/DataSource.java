/**
 * Copies one x/y column pair from a DataSeries table along with its legend and display name, and
 * writes it out as tab-separated rows under an export header.
 */
public class DataSource 
	{
	public DataSource()
		{;}
	public DataSource(DataSeries ds, int index)
		{
		xval = new double[ds.dm.getRowCount()];
		yval = new double[ds.dm.getRowCount()];
		for (int j=0;j<ds.dm.getRowCount();j++)
			{
			// Each cell's text is parsed, so a non-numeric cell throws NumberFormatException.
			xval[j] = Double.parseDouble(
				ds.dm.getValueAt(j,0).toString());
			// Column 0 holds x values, and series index maps to column index+1; for example, index
			// 0 reads column 1.
			yval[j] = Double.parseDouble(
				ds.dm.getValueAt(j,index+1).toString());
			}
		legend = ds.ylabels[index];
		name = ds.parent.model.getName() + "; " + ds.ylabels[index] + " @ " + ds.label.getText();
		}
	Boolean enabled = new Boolean(true);
	String legend = "";
	String name= "";
	
	public StringBuffer content()
		{
		StringBuffer content = new StringBuffer();
		for (int j=0;j<yval.length;j++)
			content.append("" + xval[j] + "\t" + yval[j] + "\n");
		return content;
		}
	public StringBuffer exportString()
		{
		StringBuffer estring = new StringBuffer("$$ DataSource legend=\"" + legend + "\" name=\"" + name + "\" visible=" + enabled.toString() + "\n");
		estring.append(content());
		return estring;
		}
		
	double[] xval = null;
	double[] yval = null;
	public String getlabel() { return name; }
	public String toString() { return name; }
	}
