package evr2;

import java.io.Serializable;

/**
 * Serializable record of a craft type's ratings. Every field is public and starts as an empty
 * string, zero or false, never null.
 */
public class EVRSpecs implements Serializable
{
	public String type;					//e.g., Picket Frigate
	public int length;
	public int lightSpeed;
	public int vpPts;					//maximum number of victory points target is worth
	public int detectionPts;
	public int hangarCapacity;
	public int supportRange;
	public boolean gravCapable;			//whether craft can travel through gravity wells
	public int cargoCapacity;			//the weight of cargo a craft can carry
	public int maintenanceCost;
	public int hangarRating;
	public int troopCapacity;
	public int bombardmentFactor;
	public int strikeFactor;
	public String allegience;
	
	public EVRSpecs()
	{
		type="";
		length=0;
		lightSpeed=0;
		vpPts=0;
		detectionPts=0;
		hangarCapacity=0;
		supportRange=0;
		gravCapable=false;
		cargoCapacity=0;
		maintenanceCost=0;
		hangarRating=0;
		troopCapacity=0;
		bombardmentFactor=0;
		strikeFactor=0;
		allegience="";
	}
	
}
