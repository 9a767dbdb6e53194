/*
 * Keeps an ordered Vector of Parameter entries that callers can insert at a position, append, look
 * up by name or remove by name. The copy constructor builds a new Parameter from each source
 * entry's name and value, so the two sets hold distinct Parameter objects.
 */
import java.util.Iterator;
import java.util.Vector;

public class MRMParameterSet {
  public Vector parameters;
  
  public MRMParameterSet(MRMParameterSet ps) {
    parameters=new Vector();
    Iterator i=ps.parameters.iterator();
    while(i.hasNext()) {
      Parameter p=(Parameter)i.next();
      parameters.add(new Parameter(p.name,p.value));
    }
  }
  
  public MRMParameterSet() {
    parameters=new Vector();
  }
  
  public void addParameter(Parameter p,int i) {
    parameters.add(i,p);
  }  

  public void addParameter(Parameter p) {
    parameters.add(p);
  }
  
  /**
   * When no name matches, p is null, so only a null entry, if one was ever added, could be
   * removed.
   */
  public void delParameter(String name) {
    Parameter p=getParameter(name);
    parameters.remove(p);
  }
  
  /**
   * The scan runs in list order, so with duplicate names only the first match is returned. It
   * returns null when no name matches.
   */
  public Parameter getParameter(String name) {
    Iterator i=parameters.iterator();
    while(i.hasNext()) {
      Parameter p=(Parameter)i.next();
      if (p.name.equals(name)) return p;
    }
    return null;  
  }  
 
}
