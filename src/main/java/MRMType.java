/**
 * Describes one kind of model. It reports which distributions, moments and state-space drawings it
 * supports, gives its name, description, mnemonic and options, and creates MRM instances through
 * getInstance.
 */
public interface MRMType {
  public boolean canComputeARDistr();  
  public boolean canComputeARMoms();
  public boolean canComputeCTDistr();  
  public boolean canComputeCTMoms();
  public boolean canDrawStateSpace();
  public String getName();
  public String getDescription();
  public MRM getInstance(String name, String shortname,boolean enablenotify);
  public String getMnemonic();
  public String toString();
  public Option getOption(String name);
  public Option[] getOptions();
}
