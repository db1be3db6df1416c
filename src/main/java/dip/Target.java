package dip;

/** Target is used to store proposed targets or destinations for units.
 * It keeps information for all the possible targets
 * so that they can later be ranked/scored using their own criteria.
 *
 */
public class Target implements Cloneable {

  private String name;                //Name of the target.
  private String type_of_unit;        //Which type of unit should go, if needed. "" for any or none.
  private String coast;               //Coast that the target (province) have.
  private int distance;               //Distance between the current unit and the target
  private boolean requiresConvoy;     //If true, this target requires a convoy in order to be reached.
  private boolean isSea;              //Whether the target is a sea or not
  private String type;                //Which type of target it is.
  private float weight;               //The weight of the target. Higher weights means the target is more important
  private int threats;                //Number of enemy units that can attack the target
  private float risk;                 //risk of moving a piece to this province from another one, 0 means no risk, higher values means more risk.
  private int supports;               //Number of friendly units that can support the target


/** Constructs an untagged target.

 * @param target Province of the target.
 * @param coast Coast of the target.
 * @param distance Distance from unit to the target.
 * */
  public Target(Province target, String coast, int distance) {
     this(target, coast, distance, "");
     System.out.println(" *** OLD Target constructor called");
   }

 /** Constructs an untagged target, with a type_of_unit.


   * @param target Province of the target.
   * @param coast Coast of the target.
   * @param distance Distance from unit to the target.
   * @param type_of_unit Type of unit that should go to the target.
   */
  public Target(Province target, String coast, int distance, String type_of_unit) {
    name = target.getName();
    risk = target.getRisk();
    threats = target.getThreats();
    supports = target.getSupports();
    this.coast = coast;
    this.distance = distance;
    weight = 0.0f;
    this.type_of_unit = type_of_unit;
    isSea = target.isSea();
  }

  /** Constructs a copy of the given target */
  public Target(Target original) {
    name = original.getName();
    type_of_unit = original.getTypeOfUnit();
    coast = original.getCoast();
    distance = original.getDistance();
    requiresConvoy = original.requiresConvoy();
    isSea = original.isSea();
    type = original.getType();
    weight = original.getWeight();
    threats = original.getThreats();
    risk = original.getRisk();
    supports = original.getSupports();
  }

  /** @return Number of enemy units that can attack the province/target */
  public int getThreats() {
    return threats;
  }

  /** @return Number of friendly units that can support the province/target */
  public int getSupports() {
    return supports;
  }

  /** @return risk of moving a piece to this province from another one, 0 means no risk, higher values means more risk. */
  public float getRisk() {
    return risk;
  }

  /** @return The weight of the target */
  public float getWeight() {
    return weight;
  }

  /** Sets the weight of the target */
  public void setWeight(float weight) {
    this.weight = weight;
  }

  /** Increase the weight of the target
   * @param increment the amount of which the weight will be increased (or decreased if increment is negative).
   */
  public void incWeight(float increment) {
     weight += increment;
  }

  /** @return if the target is a sea or not */
  public boolean isSea() {
    return isSea;
  }

  /** @return coast of the target */
  public String getCoast() {
    return coast;
  }

  /** @return the type of unit that should go to the target. */
  public String getTypeOfUnit() {
    return type_of_unit;
  }

  /** Sets which type of unit should go to the target, if possible.
    *  If a different type was already set, it becomes "" (any or none).
    * */
  public void setTypeOfUnit(String type_of_unit) {
    if (this.type_of_unit != null && !this.type_of_unit.equals("") && !this.type_of_unit.equals(type_of_unit)) {
      this.type_of_unit = "";
    }
    else
      this.type_of_unit = type_of_unit;
  }

  /** @return If true, this target requires a convoy in order to be reached. */
  public boolean requiresConvoy() {
    return requiresConvoy;
  }

  /** Sets if this target requires a convoy in order to be reached. */
  public void requiresConvoy(boolean requiresConvoy) {
    this.requiresConvoy = requiresConvoy;
  }

   /** @return the type of target. Used for tagging. */
  public String getType() {
    return type;
  }

   /** @return name of the target. */
  public String getName() {
    return name;
  }

  /** @return distance from a unit to the target. */
  public int getDistance() {
    return distance;
  }

  /**@return destination array for moving order. */
  public String[] getDest() {
    String[] dest;

    if (coast != null)
      dest = new String []{name, coast};
    else
      dest = new String [] {name};

    return dest;
  }

  /** @return a string containing the name, distance, type of unit and weight of a target. **/
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("[" + name + "-" + distance + "-" + type_of_unit + ":" + weight + "]");
    return buffer.toString();
  }
}
