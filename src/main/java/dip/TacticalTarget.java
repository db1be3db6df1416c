package dip;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Plans orders for one power. All generated routes for its units accumulate in a single
 * RoutesManager.
 */
public class TacticalTarget {
	public static final float SC_VALUE = 100;
	public static final float HSC_VALUE = 200;
	public static final float SC_THREAT = 50;
	public static final float HSC_THREAT = 100;
	public static final float DISTANCE_INCREMENT = 1.5f;
	public static final float MOBILITY_INCREMENT = 1;
	public static final float CAPTURE_THREAT_MULTIPLIER = 50;
	public static final float THREATEN_SC = 100;
	public static final int MIN_WEIGHT_FOR_BONUS = 0;
	public static final int NO_THREAT_BONUS = 5;
	public static final int EMPTY_TARGET_BONUS = 5;
	public static final float FLEET_PENALITY = -5;
    public int ai_level;

    private RoutesManager routesManager;
    private String power;
	private Map map;

	public TacticalTarget(String power, Map map, int ai_level) {
		this.power = power;
		this.map = map;
		this.routesManager = new RoutesManager();
		this.ai_level = ai_level;
	}

	public RoutesManager getRoutesManager()
	{
		return this.routesManager;
	}

	public void reset() {
		this.routesManager.reset();
	}

    /** Sort the routes vector
     * @param highestFirst indicates if sorting should be with highest value first or lowest first
     */
    public void sortRoutes(boolean highestFirst) {
        this.routesManager.sortRoutes(highestFirst);
    }

	/** Returns the units of the routes, in the order of the sorted routes.
	* @param atLevel1 indicates if we sort by route (only supported way) or by unit value
	*/
    public Vector sortUnits(String sortBy, boolean highestFirst, boolean atLevel1) {
        Vector units = new Vector();

        if (atLevel1) {
            this.routesManager.sortRoutes(highestFirst);
            Enumeration e2 = this.routesManager.getRoutes().elements();
            while (e2.hasMoreElements()) {
                Route r = (Route) e2.nextElement();
                Unit u = r.getUnit();
                if (!units.contains(u)) {
                    units.addElement(u);
                }
            }
        } else { //sort by unit value
        	System.out.println("[TacticalTarget.sortUnits] called for sort by unit's value. Implement me.");
        	System.exit(1);
        }

        return units;
    }

    public Order getHighestMoveFor(Unit unit) {
        return getHighestMoveFor(unit, false);
    }

	/** 
	Retrieve the best move for the given unit.
	The move may open the way for not using the best available route for other units, hence this retrieval should be made for units having the highest priority first.
	@param unit Unit
	@param retreat true when looking for a retreat: holding is not considered and only the first move is used
	@return Order Hold, Move or CTO/CVY
	*/
    public Order getHighestMoveFor(Unit unit, boolean retreat) {
		Order order = null;
		Enumeration e = routesManager.getRoutesFor(unit.getShortLocation()).elements();
		// Starting at 0 means routes with negative weight are never picked. If every route of the
		// unit is negative, the unit holds.
		float weight = 0;
		Vector routesFoundList = new Vector();
		while (e.hasMoreElements()) 
		{
			Route rTemp = (Route) e.nextElement();
			if (rTemp.getStepAt(0).getName().equals(unit.getShortLocation())) 
			{
				if (rTemp.getWeight() > weight) 
				{
					weight = rTemp.getWeight();
					routesFoundList = new Vector();
					routesFoundList.addElement(rTemp);
				}
				else if (rTemp.getWeight() == weight)
				{
					routesFoundList.addElement(rTemp);
				}

			}
		}

		// With no usable route, the unit holds, and other units' routes into its province are
		// removed.
		if (routesFoundList.size() == 0)
		{
			System.out.println("["+unit.getShortLocation()+"] No routes in vector for best routes (ties) ?");
			this.routesManager.removeRoutesWhereAt(unit, unit.getShortLocation(), 1);
			this.routesManager.removeRoutesWhereAt(unit, unit.getShortLocation(), 2);
			return new Order(this.power, "HLD", unit.getType(), unit.getLocation());
		}
		
		Route route = (Route) routesFoundList.elementAt(0);
		Target tStep0 = route.getStepAt(0);
		// Holding wins when step 0 of the first tied route scores as much as the best route. A
		// retreat never holds.
		if (!retreat && (tStep0.getWeight() == weight) && weight > 0)
		{
			// decide to hold
            this.routesManager.removeRoutesWhereAt(unit, unit.getShortLocation(), 1);
            this.routesManager.removeRoutesWhereAt(unit, unit.getShortLocation(), 2);
            
            route.setType("HLD");
            this.routesManager.addSelected(route);
            System.out.println("Route selected for "+unit.getType()+" in "+unit.getShortLocation()+": HOLD");
            return new Order(this.power, "HLD", unit.getType(), unit.getLocation());
		}
		
		// pick one of the tied best routes at random
		route = (Route) routesFoundList.elementAt( (int) (Math.random()*routesFoundList.size()) );
		
		Target tStep1 = route.getStepAt(1);
        Target tStep2 = null;

        if (!retreat) 
        	tStep2 = route.getStepAt(2);
		
        Province stateStep1Prov = map.getProvince(tStep1.getName());
        
        // An army whose first step is a sea is convoyed. The process ends when two sea steps occur
        // or when the sea has no fleet of this power.
        if (unit.getType().equals("AMY") && stateStep1Prov.isSea()) {
			if (tStep2 != null && tStep2.isSea())
			{
				System.out.println("[TacticalTarget.getHighestMove] multiple convoys not implemented "+route);
				System.exit(1);
			}
	        else 
	        {
				Unit fleet = stateStep1Prov.getUnit();
				if (fleet != null && fleet.getOwner().equals(this.power)) 
				{
					order = new Order(this.power, "CTO", unit.getLocation(), new String[]{tStep2.getName(), ""}, tStep1.getName());

					this.routesManager.removeRoutesWhereAt(unit, tStep2.getDest()[0], 1);
					this.routesManager.removeRoutesWhereAt(unit, tStep2.getDest()[0], 2);
					
					route.setType("CTO");
					System.out.println("Route selected for "+unit.getType()+" in "+unit.getShortLocation()+": "+route);
					
					Order convoyOrder = new Order(this.power, "CVY", fleet.getLocation(), tStep2.getDest(), unit.getShortLocation());
					System.out.println("army in "+unit.getShortLocation()+" is forcing fleet in "+tStep1.getName()+" to convoy it to "+tStep2.getDest()[0]);

					// The fleet's earlier selected route is dropped and its order is overwritten
					// by the convoy.
					if (fleet.getOrder() != null) 
					{
						this.routesManager.removeSelectedFor(fleet);
						System.out.println("fleet in "+fleet.getShortLocation()+" cancelled previous order.");
					}
					fleet.setOrder(convoyOrder);
					this.routesManager.removeRoutesWhereAt(fleet, fleet.getShortLocation(), 1);
					this.routesManager.removeRoutesWhereAt(fleet, fleet.getShortLocation(), 2);
				}
				else {
					System.out.println("No fleet or not our own in "+tStep1.getName()+" with dest of "+tStep2.getName());
					System.exit(1);
				}
			}
        } 
        else 
        {
    		System.out.println("Route selected for "+unit.getType()+" in "+unit.getShortLocation()+": "+route);
			order = new Order(this.power, "MTO", unit.getType(), unit.getLocation(), tStep1.getDest());
			// other units' routes into the same province would only bounce; retreat routes have no step 2
			this.routesManager.removeRoutesWhereAt(unit, tStep1.getName(), 1);
			if (!retreat) this.routesManager.removeRoutesWhereAt(unit, tStep1.getName(), 2);
			route.setType("MTO");
		}
        this.routesManager.addSelected(route);

		return order;
    }

	/** Generates all the routes of the unit from the given province, up to the given depth,
	removes the routes with loops and, unless nearby, the incomplete convoys.
	@return the routes starting at the given province
	*/
	public Vector getAllTargetsOf(Province state, Unit u, String hint_coast, int i, String typeMove) {
		return getAllTargetsOf(state, u, hint_coast, i, typeMove, false);
	}

	/**
	 * Loop removal and convoy pruning act on every stored route, not only those of u. nearby skips
	 * the convoy pruning.
	 */
	public Vector getAllTargetsOf(Province state, Unit u, String hint_coast, int i, String typeMove, boolean nearby) {
		getAllTargetsOf(state, u, hint_coast, i, typeMove, null);
		
		this.routesManager.removeLoops();
		if (!nearby)
		{
			// remove routes where there is no fleet of ours in the intermediary sea
			this.routesManager.removeIncompleteConvoysFor(this.map, u);
		}
		
		Vector vectorRoutes = this.routesManager.getRoutesFor(state.getName());
		return vectorRoutes;
	}


    /**
     * Generate all possible targets reachable from the originProv
      */
    public Vector getAllTargetsOf(Province originProv, Unit unit, String hint_coast, int depthLevel, String originType, Route parentRouteClone)    
    {
        Vector vectorOfTarget = new Vector();

        Unit routeUnit = unit;
        
        Route r;
        
        if (parentRouteClone == null) {
                // The unit is looked up from the province only at the root call.
                if (routeUnit == null) {
                         routeUnit = originProv.getUnit();
                }
                r = new Route(routeUnit);
        }
        else {
			r = new Route(parentRouteClone);
        }

        
        int nbStep = 0;
        if (parentRouteClone != null)
        	nbStep = parentRouteClone.size();
        
        Target t = new Target(originProv, hint_coast, nbStep, originType);
        r.addStep(t);
        
        vectorOfTarget.addElement(t);

		if (depthLevel == 0)
		{
			this.routesManager.addRoute(r);
			return vectorOfTarget;
		}

        depthLevel--;

		Vector originProvAdjs = originProv.getAllAdjs(routeUnit.getType(), hint_coast);

		for (int i = 0; i < originProvAdjs.size(); i++) {
				String adjArr[] = (String[]) originProvAdjs.elementAt(i);
				Province adjProv = this.map.getProvince(adjArr[0]);
				String hint_adjCoast = null;
				// A coast hint is kept only for fleets entering a multi-coast province. An empty
				// hint means none.
				if (originType.equals("FLT") && adjProv.isMultiCoasts())
				{
					hint_adjCoast = adjArr[1];
					if (hint_adjCoast.equals(""))
						hint_adjCoast = null;
				}
				
				Vector allAdjTargets = getAllTargetsOf(adjProv, routeUnit, hint_adjCoast, depthLevel, originType, r);
				
				if (allAdjTargets != null && allAdjTargets.size() > 0) {
						for (int m = 0; m < allAdjTargets.size(); m++) {
								Target t2 = (Target) allAdjTargets.elementAt(m);
								// Targets reached along several paths are returned once, as judged
								// by Target.equals.
								if (vectorOfTarget.contains(t2) == false)
										vectorOfTarget.addElement(t2);
						}
				}
		}
		return vectorOfTarget;
    }
	
    public Order getHighestRetreatFor(Unit u) {
		Order order = null;
		String previousLocationArr[] = u.getPreviousLocation();
		
		String hint_coast = null;
		if (previousLocationArr.length > 1 && previousLocationArr[1] != null && previousLocationArr[1].length() > 0)
			hint_coast = previousLocationArr[1];
		
		// Routes are one step deep from the previous location, without convoy pruning. Only those
		// whose step 1 is in the allowed retreats are kept.
		this.getAllTargetsOf(this.map.getProvince(previousLocationArr[0]), u, hint_coast, 1, u.getType(), true);
		
		this.routesManager.keepOnlyRoutesWithAt(this.map, u.getRetreats(), 1);
		
		this.weighting_function(u, this.ai_level);
		order = getHighestMoveFor(u, true);
		return order;
    }

	public void buildAllRoutesFor(String unusedString, int depth) 
	{
		
		// Selected routes are cleared here, but candidate routes from earlier builds remain unless
		// reset is called.
		this.routesManager.clearSelected();
		Enumeration e = this.map.unitsOf(this.power).elements();
        while (e.hasMoreElements()) {
        	Unit u = (Unit) e.nextElement();
            this.map.clearCheckedAlready();
            getAllTargetsOf(this.map.getProvince(u.getShortLocation()), u, u.getCoast(), depth, u.getType());
        }
	}

    /** Calculates the route values for all the units of the power
     */
    public void weighting_function(String power, int ai_level) {
        Power p = this.map.getPower(power);
        Enumeration units = p.getUnits().elements();
        while (units.hasMoreElements()) {
            Unit testUnit = (Unit) units.nextElement();
            weighting_function(testUnit, ai_level);
        }
    }

    /** Calculates the route values for the unit
     */
    public void weighting_function(Unit unit, int ai_level) {
		calculateRoutesValuesFor(unit);
    }

    public void calculateRoutesValuesFor(Unit unit) {
        Enumeration e = this.routesManager.getRoutesFor(unit.getShortLocation()).elements();
        while (e.hasMoreElements()) {
                Route route = (Route) e.nextElement();

                route.addStaticWeights(this.map);
                route.addThreatenSCs(this.map);
                route.factorizeDistance(this.map);
				route.detectTargetedStep();
        }
    }
	
    public void printTargetsFor(Unit unit) {
        Vector routes = this.routesManager.getRoutesFor(unit.getShortLocation());
        System.out.println("Targets for "+unit.getType()+" in "+unit.getShortLocation());
        for (int i = 0; i < routes.size(); i++) {
            Route route = (Route) routes.elementAt(i);
    		System.out.print(route.toString()+"\n");
        }
		System.out.println("");
	}

	/** Adds a bonus for taking empty SCs and SCs that are not threatened, to all the routes of a power
	* @param power is a Power
	*/	
	public void giveBonusToRoutesFor(String power) 
	{
		 Power p = this.map.getPower(power);
                        Enumeration units = p.getUnits().elements();
                        while (units.hasMoreElements()) {
                                Unit testUnit = (Unit) units.nextElement();
                                Enumeration e = this.getRoutesManager().getRoutesFor(testUnit.getShortLocation()).elements();
                                // prioritize routes that go to an empty or unthreatened SC
                                while (e.hasMoreElements()) {
                                        Route route = (Route) e.nextElement();
										if (route.getTargetedStep() != 1)
											continue;
										
										// Only routes aimed at step 1 get bonuses. An empty,
										// unthreatened supply centre receives both, 5 + 5 = 10.
										Target tAtT = route.getStepAt(route.getTargetedStep());
										
										Province state = this.map.getProvince(tAtT.getName());
										
										if (state.getUnit() == null && state.isSC()) 
											route.incWeight(EMPTY_TARGET_BONUS);

										if (tAtT.getThreats() == 0 && state.isSC())
										{
											route.incWeight(NO_THREAT_BONUS);
										}
				}
}
	}

	/** Assigns risk, threats, supports and type to the routes depending on their targeted step
	* @param power is the Power whose units we're performing it for
	*/	
	public void assignRiskToRoutesFor(String power) 
	{

        Power p = this.map.getPower(power);
        Enumeration units = p.getUnits().elements();
        while (units.hasMoreElements()) {
            Unit testUnit = (Unit) units.nextElement();
			Enumeration e = this.getRoutesManager().getRoutesFor(testUnit.getShortLocation()).elements();
			while (e.hasMoreElements()) 
			{
				Route route = (Route) e.nextElement();

				route.setRisk(0);
				
				// Risk, threats and supports of the route are copied from its targeted step.
				Target tAtT = route.getStepAt(route.getTargetedStep());
				
				route.setRisk(tAtT.getRisk());
				route.setThreats(tAtT.getThreats());
				route.setSupports(tAtT.getSupports());

				switch (route.getTargetedStep())
				{
					case 0:
					{
						// only one hold route is kept per unit
						if (route.getUnit().hasHldAlready())
						{
							this.getRoutesManager().removeRoute(route);
							// Removing is safe here because e enumerates a copy built by
							// getRoutesFor.
							continue;
						}
						route.setType("HLD");
						route.getUnit().setHldAlready(true);
						break;
					}
					case 1:
					{
						route.setType("MTO");
						break;
					}
					// A targeted step above 2 leaves the route's type unchanged.
					case 2:
					{
						route.setType("CTO");
						break;
					}
				}

			}
		}
	}
}
