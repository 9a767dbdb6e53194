/*
 * An internal window for analysing one MRM model, holding its computed result series as numbered
 * tabs in a tabbed pane. The compute buttons first validate the model with checkModel and then
 * open a dialog, passing true for the accumulated-reward buttons and false for the completion-time
 * buttons. Each finished series comes back through addDataSeries, and the remove and export
 * buttons are enabled only while at least one tab exists. workspaceString writes every tab out in
 * a text format that importFromString reads back, rebuilding the tabs with their numbers.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

public class MRMAnalyser extends JInternalFrame {
  
  MRM model;
  /**
   * Number for the next tab label, giving "1.", "2." and so on; it only grows, so numbers of
   * removed tabs are not reused.
   */
  int num=1;
  
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane resultPanel;
  JButton addARMom = new JButton();
  JButton remSeries = new JButton();
  JButton appendSeries = new JButton();
  JPanel jPanel2 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  Border border1;
  TitledBorder titledBorder1;
  JButton addARDistr = new JButton();
  JButton addCTMom = new JButton();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel3;
  JPanel jPanel4;
  BorderLayout borderLayout3 = new BorderLayout();
  JButton addCTDistr = new JButton();
  JButton export;
  JButton apprDistr;
  GridLayout gridLayout1 = new GridLayout();  

  public MRMAnalyser(MRM m) {
    super("Analyse "+m.getName(),true,true,true,true);
    model=m;
    try {
      jbInit();
      // Each compute button is enabled only if the model's type reports that it can compute that
      // quantity.
      addARMom.setEnabled(model.type.canComputeARMoms());
      addARDistr.setEnabled(model.type.canComputeARDistr());
      addCTMom.setEnabled(model.type.canComputeCTMoms());
      addCTDistr.setEnabled(model.type.canComputeCTDistr());
      setSize(700,400);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  
  void addARDistr_actionPerformed(ActionEvent e) {
    // checkModel returns null for a valid model and otherwise an error text, which is shown
    // instead of the dialog.
    String s=model.checkModel();
    if (s==null) {
      NewDistribution nd=new NewDistribution(this,true);
      nd.setVisible(true);
    }  
    else {
     JOptionPane.showMessageDialog(this,model.getName()+": "+s,
                                   "Error in model definition",JOptionPane.ERROR_MESSAGE);
    }
  }

  void addARMom_actionPerformed(ActionEvent e) {
    String s=model.checkModel();
    if (s==null) {
      NewMomentSeries nms=new NewMomentSeries(this,true);
      nms.setVisible(true);
    }  
    else {
     JOptionPane.showMessageDialog(this,model.getName()+": "+s,
                                   "Error in model definition",JOptionPane.ERROR_MESSAGE);
    }
  }

  void addCTDistr_actionPerformed(ActionEvent e) {
    String s=model.checkModel();
    if (s==null) {
      NewDistribution nd=new NewDistribution(this,false);
      nd.setVisible(true);
    }  
    else {
     JOptionPane.showMessageDialog(this,model.getName()+": "+s,
                                   "Error in model definition",JOptionPane.ERROR_MESSAGE);
    }
  }

  void addCTMom_actionPerformed(ActionEvent e) {
    String s=model.checkModel();
    if (s==null) {
      NewMomentSeries nms=new NewMomentSeries(this,false);
      nms.setVisible(true);
    }  
    else {
     JOptionPane.showMessageDialog(this,model.getName()+": "+s,
                                   "Error in model definition",JOptionPane.ERROR_MESSAGE);
    }
  }
  
  public void addDataSeries(DataSeries ds) {
    // The tab title is the number followed by a dot, the same text that workspaceString writes
    // into each series header.
    resultPanel.add(ds,""+num+".");
    ds.parent=this;
    ds.id=num;
    // Selecting the new tab fires resultPanel_stateChanged, which sets the approximation and
    // remove buttons for this series.
    resultPanel.setSelectedIndex(resultPanel.getComponentCount()-1);
    num++;
    remSeries.setEnabled(true);
    export.setEnabled(true);
  }

  void apprDistr_actionPerformed(ActionEvent e) {
    Object current= resultPanel.getSelectedComponent();
    // An approximate distribution is only offered for a moment series that has a row selected in
    // its table; otherwise the click does nothing.
    if (current != null && ((DataSeries) current).momentType) {
      DataSeries ds=(DataSeries)current;
      JTable t=ds.table;
      int row=t.getSelectedRow();
      if (row>=0) {
        ApproxDistrib ad=new ApproxDistrib(this,ds);
        ad.setVisible(true);
      }
    }
  }
  
  /**
   * Removing the last tab disables remove and export, because both act on the selected tab.
   */
  void delDataSeries(DataSeries ds) {
    resultPanel.remove(ds);
    if (resultPanel.getTabCount()==0) {
      remSeries.setEnabled(false);
      export.setEnabled(false);
    }  
  }
  
  void export_actionPerformed(ActionEvent e) {
    Object current=resultPanel.getSelectedComponent();
    DataSeries ds;
    if (current != null) ds=(DataSeries)current;
       else return;

    JFileChooser fc=new JFileChooser("models/");
    if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      try {
        // A file that cannot be opened raises FileNotFoundException, an IOException, so it is
        // reported in the same error dialog.
        PrintWriter of=new PrintWriter(new FileOutputStream(fc.getSelectedFile()));
        of.print(ds.exportString());
        of.close();
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(this,"Cannot export data series\n("+
                                      ex.toString()+")","Error during export!",
                                      JOptionPane.ERROR_MESSAGE);
      }      
    }
  }
  
  public DataSeries[] getDataSeries() {
    DataSeries[] ds=new DataSeries[resultPanel.getComponentCount()];
    for(int i=0;i<ds.length;i++) {
      // Every tab component is cast to DataSeries, so the pane must hold nothing else.
      ds[i]=(DataSeries)resultPanel.getComponentAt(i);
    }
    return ds;    
  }
  
  /**
   * Rebuilds tabs from workspace text: each line starting with "$$" opens a section, and the lines
   * up to the next such line form its body. Only headers beginning "$$ DataSeries" create a tab;
   * other sections, such as the "$$$ Analyse" line, are read and skipped.
   */
  public void importFromString(String istring) {  
    String cline;
    DataSeries ds;
    try {
      BufferedReader ir=new BufferedReader(new StringReader(istring));
      String line=ir.readLine();
      while(line!=null) {
        StringBuffer buffer=new StringBuffer();
        cline="";
        // Lines before the first header are skipped. After a section's body has been read, line
        // already holds the next header, so this loop does not advance.
        while(line != null && !line.startsWith("$$")) {line=ir.readLine();}
        if (line == null) break;
        else cline=line;
        line=ir.readLine();
        while(line != null && !line.startsWith("$$")) {
          buffer.append(line);
          buffer.append("\n");
          line=ir.readLine();
        }
        if (cline.startsWith("$$ DataSeries")) {
          StringTokenizer stk=new StringTokenizer(cline," ");
          String token=stk.nextToken();
          token=stk.nextToken();
          // For the header "$$ DataSeries 3. moments=yes", the first two tokens are "$$" and
          // "DataSeries", and this call, with the space and dot as delimiters, gives "3". num is
          // set to 3 and becomes 4 after the add, so later tabs continue from the last imported
          // number.
          String title=stk.nextToken(" .");
          num=Integer.parseInt(title);
          stk=new StringTokenizer(cline,"=");
          token=stk.nextToken();
          // Splitting the same header on "=" gives "yes" as the second token; any other value
          // marks a distribution series.
          String smom=stk.nextToken();
          ds=new DataSeries(buffer.toString());
          ds.momentType = smom.equals("yes");
          // An imported series is marked as not changing, so resultPanel_stateChanged leaves its
          // remove button enabled.
          ds.changing = false;
          resultPanel.add(ds,""+num+".");
          ds.parent=this;
          ds.id=num;
          resultPanel.setSelectedIndex(resultPanel.getComponentCount()-1);
          num++;
          remSeries.setEnabled(true);
          export.setEnabled(true);
        }
      }
      ir.close();
    }
    catch (IOException ex) {
    }    
  }

  private void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder();
    titledBorder1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140)),"Data Series");
    jPanel3 = new JPanel();
    jPanel4 = new JPanel();
    export = new JButton();
    apprDistr = new JButton();
    this.getContentPane().setLayout(borderLayout1);
    addARMom.setToolTipText("Compute moments of the accumulated reward");
    addARMom.setText("Add AR Moments");
    addARMom.addActionListener(new MRMAnalyser_addARMom_actionAdapter(this));
    remSeries.setEnabled(false);
    remSeries.setToolTipText("Remove the currently selected data series");
    remSeries.setText("Remove Series");
    remSeries.addActionListener(new MRMAnalyser_remSeries_actionAdapter(this));
    appendSeries.setVisible(false);
    appendSeries.setToolTipText("Append Current Data Series with New Points");
    appendSeries.setText("Append");
    jPanel2.setBorder(titledBorder1);
    jPanel2.setLayout(borderLayout2);
    addARDistr.setToolTipText("Compute distribution of the accumulated reward");
    addARDistr.setText("Add AR Distribution");
    addARDistr.addActionListener(new MRMAnalyser_addARDistr_actionAdapter(this));
    addCTMom.setToolTipText("Compute moments of the completion time");
    addCTMom.setText("Add CT Moments");
    addCTMom.addActionListener(new MRMAnalyser_addCTMom_actionAdapter(this));
    jPanel1.setLayout(borderLayout3);
    addCTDistr.setToolTipText("Compute distribution of the completion time");
    addCTDistr.setText("Add CT Distribution");
    addCTDistr.addActionListener(new MRMAnalyser_addCTDistr_actionAdapter(this));
    // The four compute buttons sit in a grid with four columns above a row holding the
    // approximation, append, export and remove buttons, and the tabs fill the centre.
    jPanel4.setLayout(gridLayout1);
    gridLayout1.setColumns(4);
    apprDistr.setEnabled(false);
    apprDistr.setToolTipText("Estimate distribution based on moments in the selected line");
    apprDistr.setText("Approx. Distribution");
    apprDistr.addActionListener(new MRMAnalyser_apprDistr_actionAdapter(this));
    resultPanel = new JTabbedPane();
    resultPanel.addChangeListener(new MRMAnalyser_resultPanel_changeAdapter(this));
    export.setEnabled(false);
    export.setToolTipText("Save data in the current tab into a file");
    export.setText("Export Series");
    export.addActionListener(new MRMAnalyser_export_actionAdapter(this));
    jPanel4.add(addARMom, null);
    jPanel4.add(addARDistr, null);
    jPanel4.add(addCTDistr, null);
    jPanel1.add(jPanel4, BorderLayout.NORTH);
    jPanel4.add(addCTMom, null);
    jPanel1.add(jPanel3, BorderLayout.SOUTH);
    jPanel3.add(apprDistr, null);
    jPanel3.add(appendSeries, null);
    jPanel3.add(export, null);
    jPanel3.add(remSeries, null);
    this.getContentPane().add(jPanel1,  BorderLayout.SOUTH);
    this.getContentPane().add(jPanel2, BorderLayout.CENTER);
    jPanel2.add(resultPanel, BorderLayout.CENTER);
 }

  void remSeries_actionPerformed(ActionEvent e) {
    int current=resultPanel.getSelectedIndex();
    if (current >=0) {
      String title=resultPanel.getTitleAt(current);
      int selected=JOptionPane.showConfirmDialog(this,
        "Results in data series ("+title+") will be lost! Continue?","Warning!",
         JOptionPane.YES_NO_CANCEL_OPTION);
      // Swing's OK_OPTION has the same value as YES_OPTION, so only the Yes answer deletes the
      // series, while No, Cancel or closing the dialog keep it.
      if (selected == JOptionPane.OK_OPTION ) delDataSeries((DataSeries)resultPanel.getComponentAt(current));
    }
  }
  
  void resultPanel_stateChanged(ChangeEvent e) {
    Object current= resultPanel.getSelectedComponent();
    // The approximation button follows the selected tab and is on only for moment series.
    if (current != null && ((DataSeries) current).momentType ) apprDistr.setEnabled(true);
      else apprDistr.setEnabled(false);
    // While the selected series has its changing flag set, removing it is blocked. When no tab is
    // selected, the remove button keeps its previous state.
    if (current != null) remSeries.setEnabled(!((DataSeries) current).changing);
  }
  
  public String workspaceString() {
    String wstring="$$$ Analyse \""+model.shortname+"\"\n";
    DataSeries ds;
    Component[] components=resultPanel.getComponents();  
    for(int i=0;i<components.length;i++) {
        ds=(DataSeries)components[i];
        // Each header takes the tab title, for example "$$ DataSeries 2. moments=no", and is
        // followed by the series' own export text. This is exactly the layout importFromString
        // parses.
        wstring+="$$ DataSeries "+resultPanel.getTitleAt(i)+" moments=";
        if (ds.momentType) wstring+="yes\n"; else wstring+="no\n";
        wstring+=ds.exportString();
      }    
    
    return(wstring);
  }
}
