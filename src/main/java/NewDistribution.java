/*
 * Shows a modal dialog that collects the settings for a distribution analysis, either of
 * accumulated reward or of completion time, as chosen by the isAR flag passed to the constructor.
 * The constructor lays out the widgets through jbInit, then takes the model's parameter set so the
 * embedded ParamTableModel can list and edit its values. Focus-loss handlers on the point, from
 * and to fields rebuild the data series name from the point text. OK parses the four numeric
 * fields, builds a DataSeries on a parameter set made from ps, registers it with the analyser and
 * starts an AnalysisRunner. If any field fails to parse, the dialog stays open and an error
 * message is shown instead.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * This class allows the user for specifying details of the distribution
 * of the accumulation reward or the completion time.
 *
 */
public class NewDistribution extends JDialog {

   /**
    * Model whose parameter set is shown in the table; its main window becomes the owner of this
    * dialog.
    */
   MRM model;
   MRMAnalyser myAnalyser=null;
   JTextField dsname = new JTextField();
   JCheckBox normalized;
   /**
    * True selects accumulated reward and false selects completion time; it fixes the titles, the
    * axis name, the quantity text and the last flag passed to executeDistributionAnalysis.
    */
   boolean isAR;

   /**
    * The model's own parameter set, so edits made in the table change its Parameter values
    * directly; OK passes it to the MRMParameterSet constructor to make the set stored with the new
    * series.
    */
   MRMParameterSet ps;

   Border border1;
   Border border2;
   Border border3;
   BorderLayout borderLayout1 = new BorderLayout();
  JLabel jLabel4 = new JLabel();
  JPanel felso = new JPanel();
  TitledBorder titledBorder1;
  JPanel jPanel4 = new JPanel();
  JLabel atLabel = new JLabel();
  JLabel fromlabel = new JLabel();
  JPanel jPanel3 = new JPanel();
  BorderLayout borderLayout8 = new BorderLayout();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout7 = new BorderLayout();
  JPanel jPanel8 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JTextField steps = new JTextField();
  JTextField from = new JTextField();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel jPanel7 = new JPanel();
  JTextField to = new JTextField();
  JPanel jPanel6 = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JLabel jLabel6 = new JLabel();
  BorderLayout borderLayout6 = new BorderLayout();
  JScrollPane scroll = new JScrollPane();
  JLabel jLabel5 = new JLabel();
  JTextField point = new JTextField();
  JPanel jPanel1 = new JPanel();
  JTable paramTable;
  JButton ok = new JButton();
  JButton cancel = new JButton();
  ParamTableModel ptm;

  public NewDistribution(MRMAnalyser mrma, boolean isAR) throws HeadlessException {
    super(mrma.model.mw);
    // The table model is created here but attached only after ps is assigned, because getRowCount
    // dereferences owner.ps.
    ptm = new ParamTableModel(this);
    paramTable = new JTable();

    normalized = new JCheckBox();

    // Any exception from the layout or the model lookups is only printed, so the dialog may still
    // appear with default titles or no table model.
    try {
      jbInit();

      myAnalyser = mrma;
      model = mrma.model;
      this.isAR = isAR;

      ps = model.getParameterSet();

      if(isAR) {
         setTitle("Distribution of the Accumulated Reward");
         atLabel.setText("At Time =");
         fromlabel.setText("Reward runs from:");
         dsname.setText("Distribution of the Accumulated Reward");
      }
      else {
         setTitle("Distribution of the Completion Time");
         atLabel.setText("Of Reward =");
         fromlabel.setText("Time runs from:");
         dsname.setText("Distribution of the Completion Time");
      }

      paramTable.setModel(ptm);
      setSize(450,350);
       Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
       Dimension mine = getSize();
       // Centres the dialog, e.g. a 1920x1080 screen and a 450x350 dialog give the location (735,
       // 365).
       setLocation((screen.width - mine.width)/2, (screen.height - mine.height)/2);
   }
    catch(Exception e) {
      e.printStackTrace();
    }

  }


 void cancel_actionPerformed(ActionEvent e) {
    setVisible(false);
 }

 /**
  * Rebuilds the name although it depends only on the point field.
  */
 void from_focusLost(FocusEvent e) {
    generateLabel();
 }

    /**
     * For example, point "2.5" in reward mode gives "Distribution of the Accumulated Reward,
     * Time=2.5"; the text is not checked, and any name typed by the user is overwritten.
     */
    void generateLabel() {
     if(isAR)
      dsname.setText("Distribution of the Accumulated Reward, Time="+point.getText());
     else
      dsname.setText("Distribution of the Completion Time, Reward="+point.getText());
   }

    /**
     * Builds the widget tree: the point row, the from/to/steps row, the parameter table in a
     * titled scroll pane, the normalize box and the name field sit in felso, with OK and Cancel at
     * the bottom.
     */
    private void jbInit() throws Exception {
    border1 = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1,"Value of Constants");
    border2 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    border3 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    felso.setLayout(borderLayout2);
    jLabel4.setText("To:");
    getContentPane().setLayout(borderLayout1);
    jPanel4.setLayout(borderLayout4);
    atLabel.setText("Running Parameter:");
    fromlabel.setText("Runs From:");
    jPanel3.setLayout(borderLayout3);
    borderLayout4.setHgap(4);
    borderLayout4.setVgap(4);
    jPanel2.setLayout(borderLayout6);
    borderLayout7.setHgap(4);
    jPanel8.setLayout(borderLayout8);
    borderLayout2.setHgap(4);
    borderLayout2.setVgap(4);
    steps.setText("");
    steps.setColumns(5);
    from.setText("");
    from.setColumns(5);
    from.addFocusListener(new NewDistribution_from_focusAdapter(this));
    borderLayout3.setHgap(4);
    jPanel7.setLayout(borderLayout7);
    to.setOpaque(true);
    to.setText("");
    to.setColumns(5);
    to.addFocusListener(new NewDistribution_to_focusAdapter(this));
    jPanel6.setLayout(borderLayout5);
    borderLayout5.setHgap(4);
    jLabel6.setText("Name of Data Series:");
    borderLayout6.setHgap(8);
    jLabel5.setText("Steps:");
    point.setText("");
    point.addFocusListener(new NewDistribution_point_focusAdapter(this));
    scroll.setBorder(titledBorder1);
    scroll.setPreferredSize(new Dimension(100, 100));
    ok.setText("OK");
    ok.addActionListener(new NewDistribution_ok_actionAdapter(this));
    cancel.setText("Cancel");
    cancel.addActionListener(new NewDistribution_cancel_actionAdapter(this));
    // Being modal, the call that shows the dialog blocks until it is hidden by OK or Cancel.
    setModal(true);
    borderLayout1.setHgap(0);
    borderLayout1.setVgap(0);
    jPanel3.setBorder(border2);
    jPanel4.setBorder(border3);
    normalized.setToolTipText("Compute the distribution of the average accumulated reward or the average completion time");
    normalized.setVerifyInputWhenFocusTarget(true);
    normalized.setText("Normalize distribution");
    jPanel3.add(atLabel, BorderLayout.WEST);
    jPanel3.add(jPanel5, BorderLayout.SOUTH);
    jPanel5.add(fromlabel, null);
    jPanel5.add(from, null);
    jPanel5.add(jLabel4, null);
    jPanel5.add(to, null);
    jPanel5.add(jLabel5, null);
    jPanel5.add(steps, null);
    felso.add(jPanel4, BorderLayout.SOUTH);
    felso.add(jPanel3, BorderLayout.NORTH);
    jPanel6.add(jLabel6, BorderLayout.WEST);
    jPanel6.add(dsname, BorderLayout.CENTER);
    jPanel4.add(jPanel2, BorderLayout.NORTH);
    jPanel4.add(jPanel6, BorderLayout.SOUTH);
    jPanel2.add(jPanel8, BorderLayout.EAST);
    jPanel8.add(normalized, BorderLayout.CENTER);
    felso.add(scroll, BorderLayout.CENTER);
    scroll.getViewport().add(paramTable, null);

    getContentPane().add(jPanel1,  BorderLayout.SOUTH);
    jPanel1.add(ok, null);
    jPanel1.add(cancel, null);

    jPanel2.add(jPanel7, BorderLayout.CENTER);
    getContentPane().add(felso, BorderLayout.CENTER);
    jPanel3.add(point, BorderLayout.CENTER);
  }

    void ok_actionPerformed(ActionEvent e) {
    // Names the field being parsed and is updated before each parse, so the error names the first
    // bad field; e.g. from "0" and to "abc" reports 'To'.
    String error = "'From'";
    try {
      double vfrom =  Double.parseDouble(from.getText());
      error = "'To'";
      double vto = Double.parseDouble(to.getText());
      error = "'Steps'";
      int vstep = Integer.parseInt(steps.getText());
      error = "'Point'";
      double vx = Double.parseDouble(point.getText());

      // The two result curves of a distribution series, named as the cumulative and complementary
      // distribution.
      String[] ylabels = {"cdf", "ccdf"};
      String runs = "Reward";

      if (!isAR) runs = "Time";

      MRMParameterSet pps = new MRMParameterSet(ps);
      DataSeries ds = new DataSeries(pps, dsname.getText(), runs, ylabels);


      ds.label.setText(dsname.getText());
      // Marks the series as a distribution result rather than a moment result.
      ds.momentType=false;
      if(isAR)
         ds.quantity = "accumulated reward";
      else
         ds.quantity = "completion time";

      // The series is registered before the analysis starts, so the runner works on a series the
      // analyser already holds.
      myAnalyser.addDataSeries(ds);
      AnalysisRunner ar = new AnalysisRunner(myAnalyser,ds);
      // The point value is the fixed time for reward mode or the fixed reward for time mode, and
      // from, to and steps give the range swept.
      ar.executeDistributionAnalysis(vx,vfrom,vto,vstep,normalized.isSelected(),isAR);
      // Hidden only after a successful start; on a parse error this line is skipped and the
      // entries stay for correction.
      setVisible(false);
    }
    catch(NumberFormatException ex) {
      JOptionPane.showMessageDialog(this,"Illegal number format at field "+error+"!",
       "Bad number format!",JOptionPane.ERROR_MESSAGE);
       }

  }

 void to_focusLost(FocusEvent e) {
   generateLabel();
 }

 void point_focusLost(FocusEvent e) {
   generateLabel();
 }


 /**
  * Two-column table view over owner.ps.parameters; each call reads the live vector, so rows follow
  * the current parameter set.
  */
 static class ParamTableModel extends AbstractTableModel {
   private final NewDistribution owner;

   ParamTableModel(NewDistribution owner) {
     super();
     this.owner = owner;
   }


        public int getColumnCount() {
          return 2;
        }

          public String getColumnName(int i) {
          if(i==0) {
            return "Parameter";
          }
          else {
            return "Value";
          }
        }


        public int getRowCount() {
          return owner.ps.parameters.size();
        }

        public Object getValueAt(int row, int col) {
          Parameter p = (Parameter) owner.ps.parameters.elementAt(row);
          // Column 0 shows the parameter name and every other column index shows its value.
          if (col == 0) return p.name;
          else
            return new Double(p.value);
        }

        public boolean isCellEditable(int r, int c) {
          // Only the value column can be edited; names stay fixed.
          return (c == 1);
        }

        /**
         * Parses the edited cell text into the matching Parameter; on bad input it shows a message
         * naming the parameter and keeps the old value.
         */
        public void setValueAt(Object val, int row, int col) {
          Parameter p = (Parameter) owner.ps.parameters.elementAt(row);
          try {
            p.value = Double.parseDouble(val.toString());
          }
          catch(NumberFormatException ex) {
            JOptionPane.showMessageDialog(owner,"Illegal number format at parameter "+p.name+"!",
             "Bad number format!",JOptionPane.ERROR_MESSAGE);
          }
        }



  }

}
