/*
 * A modal dialog that estimates a distribution from the moments of the row selected in a data
 * series. The constructor copies that row's x value and moment columns and fills the form. The
 * spinner listener keeps the moment count between 2 and the number of columns. On OK, the form is
 * parsed and one line per grid point is written to a temporary input file. An external estimator
 * program is then run, and its four output columns per point are read back into a new data series
 * for the analyser. The x value and moments captured at construction are the only data shared
 * between these steps.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class ApproxDistrib extends JDialog {
    DataSeries myDS;
    double xval;
    double[] moments;
    int maxMom;
    MRMAnalyser myMRMA;
    JButton ok = new JButton();
    Border border1;
    JTextField lower;
    JTextField upper;
    JSpinner numofmoms;
    JTextField steps;
    JTextField from;
    JTextField to;
    TitledBorder titledBorder1;
    JTextField label;

    /**
     * Any exception during setup is printed and swallowed, so the dialog can still be shown with
     * some fields left blank.
     */
    public ApproxDistrib(MRMAnalyser myMRMA, DataSeries active) throws
            HeadlessException {
        this.myMRMA=myMRMA;
        myDS=active;

        try {
            // Must run first, because it creates every text field and the spinner that the
            // following lines fill in.
            jbInit();
            int row = active.table.getSelectedRow();
            DataItem di = (DataItem) active.items.elementAt(row);
            xval = di.xval;
            // The moments array is sized to the series' column count, so moments[i] is the i-th y
            // column of the selected row.
            moments = new double[myDS.cols];
            for (int i = 0; i < myDS.cols; i++) {
                moments[i] = di.yvals[i];
            }
            lower.setText(Double.toString(di.opt1));
            lower.setCaretPosition(0);
            upper.setText(Double.toString(di.opt2));
            upper.setCaretPosition(0);
            maxMom = myDS.cols;
            // The change listener is already attached at this point, so this call runs
            // numofmoms_stateChanged, which clamps the value and refreshes the label.
            numofmoms.setValue(new Integer(myDS.cols));
            from.setText("0");
            from.setCaretPosition(0);
            // Needs at least two columns; with fewer, the index fails and the rest of setup is
            // skipped. For example, if moments[1] is 3.5, the To field defaults to "7.0".
            to.setText(Double.toString(moments[1]*2));
            to.setCaretPosition(0);
            label.setText("Estimation of the "+myDS.quantity+" at "+xval+" using "+numofmoms.getValue().toString()+" moments");
            label.setCaretPosition(0);
            this.setSize(350, 210);
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension mine = this.getSize();
            // Centers the dialog. For example, a 1920x1080 screen and a 350x210 dialog give the
            // location (785, 435).
            this.setLocation( (screen.width - mine.width) / 2, (screen.height -
                    mine.height) / 2);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void cancel_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }

    JButton cancel = new JButton();

    /**
     * When the value is out of range, setValue fires this listener again. The second call, now in
     * range, updates the label, so the label always shows the clamped count.
     */
    void numofmoms_stateChanged(ChangeEvent e) {
        if (((Integer)numofmoms.getValue()).intValue() > maxMom)
            numofmoms.setValue(new Integer(maxMom));
        else if (((Integer)numofmoms.getValue()).intValue() < 2)
            numofmoms.setValue(new Integer(2));
        else {
            label.setText("Estimation of the "+myDS.quantity+" at "+xval+" using "+numofmoms.getValue().toString()+" moments");
            label.setCaretPosition(0);
        }
    }

    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel2;
    BorderLayout borderLayout2;
    JPanel jPanel3;
    JPanel jPanel4;
    JLabel jLabel1;
    JLabel jLabel2;
    JPanel jPanel5;
    BorderLayout borderLayout3;
    JLabel jLabel3;
    JLabel jLabel4;
    JPanel jPanel6;
    JPanel jPanel7;
    BorderLayout borderLayout4;
    JLabel jLabel5;
    JLabel jLabel6;
    JPanel jPanel8;
    BorderLayout borderLayout5;
    JPanel jPanel9;
    JLabel jLabel7;
    BorderLayout borderLayout6;

    private void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder();
        titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
                Color.white, new Color(142, 142, 142)), "Time points:");
        // Because the dialog is modal, a caller of setVisible(true) waits until OK or Cancel hides
        // it.
        this.setModal(true);
        this.setResizable(true);
        this.setTitle("Distribution Estimation");
        this.getContentPane().setLayout(borderLayout1);
        ok.setText("OK");
        ok.addActionListener(new ApproxDistrib_ok_actionAdapter(this));
        cancel.setText("Cancel");
        cancel.addActionListener(new ApproxDistrib_cancel_actionAdapter(this));
        jPanel2 = new JPanel();
        borderLayout2 = new BorderLayout();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        lower = new JTextField();
        jLabel2 = new JLabel();
        upper = new JTextField();
        jPanel5 = new JPanel();
        borderLayout3 = new BorderLayout();
        jLabel3 = new JLabel();
        numofmoms = new JSpinner();
        jPanel6 = new JPanel();
        jPanel7 = new JPanel();
        borderLayout4 = new BorderLayout();
        jLabel4 = new JLabel();
        from = new JTextField();
        jLabel5 = new JLabel();
        to = new JTextField();
        jLabel6 = new JLabel();
        steps = new JTextField();
        jPanel8 = new JPanel();
        borderLayout5 = new BorderLayout();
        jPanel9 = new JPanel();
        jLabel7 = new JLabel();
        label = new JTextField();
        borderLayout6 = new BorderLayout();
        jPanel2.setLayout(borderLayout2);
        jLabel1.setText("Lower bound:");
        lower.setText("");
        lower.setColumns(5);
        jLabel2.setText("Upper bound:");
        upper.setText("");
        upper.setColumns(5);
        jPanel4.setLayout(borderLayout3);
        jLabel3.setText("Number of Moments to use:");
        numofmoms.setMaximumSize(new Dimension(32767, 32767));
        numofmoms.setMinimumSize(new Dimension(96, 20));
        numofmoms.setPreferredSize(new Dimension(96, 20));
        numofmoms.addChangeListener(new ApproxDistrib_numofmoms_changeAdapter(this));
        jPanel6.setBorder(titledBorder1);
        jPanel6.setLayout(borderLayout4);
        jLabel4.setText("From:");
        from.setText("");
        from.setColumns(4);
        jLabel5.setText("To:");
        to.setText("");
        to.setColumns(4);
        jLabel6.setText("Steps:");
        steps.setText("21");
        steps.setColumns(4);
        jPanel8.setLayout(borderLayout5);
        jLabel7.setText("Label:");
        jPanel9.setLayout(borderLayout6);
        label.setText("");
        borderLayout6.setHgap(4);
        borderLayout1.setHgap(4);
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(ok, null);
        jPanel1.add(cancel, null);
        this.getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jPanel3, BorderLayout.NORTH);
        jPanel3.add(jLabel1, null);
        jPanel3.add(lower, null);
        jPanel2.add(jPanel4, BorderLayout.CENTER);
        jPanel3.add(jLabel2, null);
        jPanel3.add(upper, null);
        jPanel4.add(jPanel5, BorderLayout.NORTH);
        jPanel5.add(jLabel3, null);
        jPanel5.add(numofmoms, null);
        jPanel7.add(jLabel4, null);
        jPanel7.add(from, null);
        jPanel7.add(jLabel5, null);
        jPanel7.add(to, null);
        jPanel7.add(jLabel6, null);
        jPanel7.add(steps, null);
        jPanel4.add(jPanel8, BorderLayout.CENTER);
        jPanel8.add(jPanel6, BorderLayout.NORTH);
        jPanel6.add(jPanel7, BorderLayout.CENTER);
        jPanel8.add(jPanel9, BorderLayout.SOUTH);
        jPanel9.add(jLabel7, BorderLayout.WEST);
        jPanel9.add(label, BorderLayout.CENTER);
    }

    void ok_actionPerformed(ActionEvent e) {
    	// The error text is reassigned before each parse, so the NumberFormatException message
    	// names the field that failed; this relies on the fields being parsed in this order.
    	String error="'From'";
    	try {
        double vfrom=Double.parseDouble(from.getText());
        error="'To'";
        double vto=Double.parseDouble(to.getText());
        error="'Steps'";
        // Steps is parsed as a double and the loops compare i < vsteps, so a fractional value
        // rounds up. For example, 2.5 writes three points.
        double vsteps=Double.parseDouble(steps.getText());
        error="'Upper bound'";
        double vupper=Double.parseDouble(upper.getText());
        error="'Lower bound'";
        double vlower =Double.parseDouble(lower.getText());
        error="'Number of moments'";
        int num=Integer.parseInt(numofmoms.getValue().toString());
        // Each input line ends with the lower bound, the upper bound and the first num moments, in
        // that order.
        String common=""+vlower+" "+vupper;
        for (int i=0;i<num;i++) {
        	common=common+" "+moments[i];
        }
        try {
        	PrintStream infile=new PrintStream(new FileOutputStream("tmp/estdistr.in"));
        	for (int i=0;i<vsteps;i++) {
        		// Evenly spaced points run from From to To inclusive. For example, From 0, To 10
        		// and Steps 21 give 0, 0.5, …, 10. With one step only From is written, which
        		// avoids dividing by zero. Zero or negative steps write no lines.
        		infile.println(""+(vsteps>1 ? vfrom+i*(vto-vfrom)/(vsteps-1) : vfrom)+" "+common);
        	}
        	infile.close();
            // The paths are relative to the working directory. waitFor blocks until the program
            // exits, and a nonzero exit keeps the dialog open.
            Process process = Runtime.getRuntime().exec("bin/distributionestimation tmp/estdistr.in tmp/estdistr.out");
            if (process.waitFor() != 0) {
                JOptionPane.showMessageDialog(this, "Error executing distribution estimator!",
                                              "Error!", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The order of these labels must match the order of the four y columns the estimator
            // writes after each x.
            String[] ylabels=new String[4];
            ylabels[0]="cdf (upper)";
            ylabels[1]="cdf (lower)";
            ylabels[2]="ccdf (upper)";
            ylabels[3]="ccdf (lower)";
            // The new parameter set holds the running parameter at the chosen x value, followed by
            // copies of every parameter of the source series.
            MRMParameterSet ps=new MRMParameterSet();
            ps.addParameter(new Parameter(myDS.running,xval ));
            for (int i=0;i<myDS.usedPS.parameters.size();i++) {
            	Parameter p=(Parameter)myDS.usedPS.parameters.elementAt(i);
            	ps.addParameter(new Parameter(p.name,p.value));
            }
            DataSeries ds = new DataSeries(ps,label.getText(), myDS.quantity,ylabels);
            ds.quantity=myDS.quantity;
            ds.momentType=false;
            ds.label.setText(label.getText());
            ds.modelString=myDS.modelString;

            // Reads at most vsteps lines and stops early at end of file. A non-numeric token here
            // falls to the outer NumberFormatException handler, whose message then names 'Number
            // of moments'.
            try (BufferedReader outfile = new BufferedReader(new FileReader ("tmp/estdistr.out"))) {
            	for (int i=0;i<vsteps;i++) {
            		String line=outfile.readLine();
            		if (line==null) break;
            		StringTokenizer stk=new StringTokenizer(line," \t\n");
            		double x=Double.parseDouble(stk.nextToken());
            		double[] y=new double[4];
            		y[0]=Double.parseDouble(stk.nextToken());
            		y[1]=Double.parseDouble(stk.nextToken());
            		y[2]=Double.parseDouble(stk.nextToken());
            		y[3]=Double.parseDouble(stk.nextToken());
            		ds.addItem(x,y);
            	}
            }
            // The series is marked as settled before it is handed to the analyser.
            ds.changing=false;
            myMRMA.addDataSeries(ds);
            this.setVisible(false);
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Cannot open file!\n" +
                                          ex.toString(), "Error!",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        catch (InterruptedException ie) {
            JOptionPane.showMessageDialog(this, "Error executing distribution estimator!\n" +
                                          ie.toString(), "Error!",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
    	}
        catch(NumberFormatException ex) {
        	JOptionPane.showMessageDialog(this,
                    "Invalid number format ("+error+")!\n"+ex.toString(),
                    "Error!",
                    JOptionPane.ERROR_MESSAGE);

        }


    }

}
