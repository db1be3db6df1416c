/*
 * Tracks one unit of a given type and owner: where it stands, where it stood before the last move,
 * its current order, its numeric weight and value, and its retreat state. Locations are String
 * arrays in the {province, coast} form built by TokenMessage.readLocationAt, with coast null when
 * absent. setRetreats decides between retreat and disband from a TokenMessage of legal retreats,
 * and getRandomRetreat then draws from that message.
 */
package dip;

import java.util.Random;

public class Unit {
	private String type;
	private String owner;
	/**
	 * Both need at least two slots whenever set, since the getters read index 1.
	 */
	private String [] location, previous_location;
	private Order order;
	private TokenMessage retreats;
	private boolean must_retreat;
	private boolean must_disband;
	private float weight, value;
	private Random random;
    private int distance_to_hsc = 0;
    private int distance_to_sc = 0;
    private float current_gregarity = 0.0f;
    private boolean hasHLDAlready = false;

			public Unit() { 
				this(null,null);
			}

			public Unit(String _type, String _owner) { 
				this.type = _type;
				this.owner = _owner;
				must_retreat = false;
				must_disband = false;
				hasHLDAlready = false;
				weight = 0.0f;
				value = 0.0f;
				random = new Random();
			}
			
			public void updateFromNow() {
			}

			public boolean hasHldAlready() {
				return hasHLDAlready;
			}

			public void setHldAlready(boolean value) {
				hasHLDAlready = value;
			}

			public String getCoast()
			{
				String coast = null;
				// Only "FLT" units report a coast; any other type, or a missing location or coast,
				// gives null.
				if("FLT".equals(type) && location != null) if(location[1] != null) { coast=location[1]; }
				return coast;
			}

			public void setLocation(String[] location) { 
				// The replaced location is kept as previous_location, so each call shifts the
				// history by one.
				previous_location = this.location;
				this.location = location; 
			}

			public void setPreviousLocation(String[] previous_location) {  
				this.previous_location = previous_location;
			}
			public String[] getPreviousLocation() {
				// With no previous location, a one-element array holding "" is returned instead of
				// null.
				if(previous_location == null) return new String[]{""};
				else{
					if(previous_location[1] != null) return previous_location;
					else return new String[]{previous_location[0]};
				}
			}
			public void setOrder(Order new_order) { 
				this.order=new_order; 
			}
			public Order getOrder() {
				return order;
			}

			public void setWeight(float new_weight) { 
				weight = new_weight; 
			}
			public float getWeight() { return weight; }

			public void setValue(float new_value) { 
				value = new_value; 
			}
			public float getValue() { return value; }

			public String getType() { return type; }

			public String[] getLocation() {
				// Callers get the stored {province, coast} array only when a coast is set, else a
				// fresh {province}; with no location they get {""}.
				if(location == null) return new String[]{""};
				if(location[1] != null) return location;
				else
				{
					return new String[]{location[0]};
				}
			}

			public boolean mustDisband() { return must_disband; }
			public void	mustDisband(boolean _disband) { this.must_disband=_disband; }

			public boolean mustRetreat() { return must_retreat; }
			public void	mustRetreat(boolean _retreat) { this.must_retreat=_retreat; }

			public TokenMessage getRetreats() {
				// returns the legal retreats of the dislodged unit
				return retreats;
			}	

			/**
			 * An empty message means the unit has nowhere to go: it is flagged to disband and any
			 * earlier retreats stay stored. Otherwise the message is stored and only mustRetreat
			 * is set.
			 */
			public void setRetreats(TokenMessage tm) {
				// sets retreats and toggle the mustRetreat and mustDisband flags
				if(tm.getLength() == 0)
				{ 
					this.mustRetreat(false);
					this.mustDisband(true);
				}
				else
				{
					this.retreats=tm;
					this.mustDisband(false);
					this.mustRetreat(true);
				}
			}

			public String[] getRandomRetreat() {
				// returns a random legal retreat
				// several behaviours are possible depending on the tm content
				String[] possible_retreat = null;
				// Needs a message stored by setRetreats. With more than one part, a number below
				// the part count is drawn and passed to readLocationAt as a token index; otherwise
				// the location at token 0 is read.
				if(retreats.getMessagePartsCount() > 1)
					possible_retreat = retreats.readLocationAt(random.nextInt(retreats.getMessagePartsCount()));
				else
					possible_retreat = retreats.readLocationAt(0);
				mustRetreat(true);
				return possible_retreat;
				
			}

			public String getOwner() { return owner; }

			public String getShortLocation() {
				// returns the province of the unit
				if(location == null) location = previous_location; // for retreat
				return location[0];
			}
	
}
