/*
 * Models an ODF property as a string value with property and format names and a vent flag.
 * Hypotaxis masters list their slaves and a deny value, and each slave is handed the master
 * through handleVent. The nested abstract class keeps the value in one field and offers
 * value-based equality to subclasses.
 */
package jp.co.cybelio.forme2.unit.odf;

import java.util.Objects;

public interface ODFProperty extends ODFUnit {

  public void setValue(String newValue);

  public String property();

  public String formatName();

  public String odfValue();

  public boolean isVent();

  public static interface ODFHypotaxisSlaveProperty extends ODFHypotaxisBasicProperty {

    public void handleVent(ODFHypotaxisMasterProperty hypotaxisMaster, boolean isVent);

  }

  public static interface ODFHypotaxisMasterProperty extends ODFHypotaxisBasicProperty {

    public ODFHypotaxisSlaveProperty[] slaves();

    public String denyValue();

  }

  public static interface ODFHypotaxisBasicProperty extends ODFProperty {

    public void handleVent(boolean isVent);

  }

  /**
   * デフォルトな実装
   */
  public static abstract class AbstractODFPropertyData implements ODFProperty {

    private String val;

    protected AbstractODFPropertyData(){
      this(null);
    }

    /**
     * setValue can be overridden and runs inside the constructor, so a subclass override executes
     * before that subclass's own fields are initialised.
     */
    protected AbstractODFPropertyData(String val){
      setValue(val);
    }

    @Override
    public abstract Object clone();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String property();

    @Override
    public abstract String formatName();

    public void setValue(String value) {
      val = value;
    }

    public String odfValue(){
      return val;
    }

    /**
     * Identity wins first; otherwise an instance of impl is equal when its odfValue matches, and
     * two null values also count as equal.
     */
    protected boolean equals(Class impl, Object obj){
      boolean flag = super.equals(obj);
      if(false == flag && true == impl.isInstance(obj))
        flag = Objects.equals(odfValue(), ((AbstractODFPropertyData)obj).odfValue());
      return flag;
    }

    public boolean isVent(){ return false; }

  }

}
