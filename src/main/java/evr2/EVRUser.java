/*
 * Holds one player's account data (name, allegiance, rank, password and victory points) together
 * with a logged-in flag that logIn and logOut toggle. Each field starts as an empty string, zero
 * or false, and the setters store values without checks.
 */
package evr2;

import java.io.Serializable;

public class EVRUser implements Serializable
{
	private String m_userName="";
	private String m_allegience="";
	private String m_rank="";
	private String m_password="";
	private int m_victoryPts=0;
	/**
	 * Changed only through logIn and logOut.
	 */
	private boolean m_loggedIn=false;
	
	public EVRUser()
	{
	}
	
	public String getAllegience()
	{return m_allegience;}
	
	public String getPassword()
	{return m_password;}
	
	public String getRank()
	{return m_rank;}
	
	public String getUserName()
	{return m_userName;}
	
	public int getVictoryPts()
	{return m_victoryPts;}
	
	public boolean isLoggedIn()
	{return m_loggedIn;}
	
	public void logIn()
	{m_loggedIn=true;}
	
	public void logOut()
	{m_loggedIn=false;}
	
	public void setAllegience(String allegience)
	{m_allegience=allegience;}
	
	public void setPassword(String pass)
	{m_password=pass;}
	
	public void setRank(String rank)
	{m_rank=rank;}
	
	public void setUserName(String userName)
	{m_userName=userName;}
	
	public void setVictoryPts(int vic)
	{m_victoryPts=vic;}
	
}
