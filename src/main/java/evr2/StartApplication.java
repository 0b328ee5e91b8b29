/*
 * Entry point: builds the simulator window and then shows it.
 */
package evr2;

public class StartApplication
{
	
	public static void main(String[] args)
	{
		EVRSim evr=new EVRSim();
		evr.displayFrame();
	}
}
