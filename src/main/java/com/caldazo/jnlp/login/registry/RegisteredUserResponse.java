package com.caldazo.jnlp.login.registry;

/**
 * This class contains information about whether the user is currently registered with the Session Registry 
 * and if not the id of the newly registered client session.
 * It is returned as response to a call to 
 * {@link SessionRegistryProvider#registerUser(String) registerUser}
 */
 public class RegisteredUserResponse
 {

	/**
	* Boolean indicating whether the user is currently already registered with the Session Registry.
	*/
	private boolean isRegistered = false;		
	/**
	* The id of the client session. If the user is currently registered then the id is the id of the current 
	* client session. 
	* If the user is not currently registered then the id is the id of the newly registered (cuurnet) client session.
	*/
	private long id = -1;	
	

	/** 
	* Constructor.
	* 
	* @param userRegistered A boolean indicating whether the user is currently already registered with the Session Registry.
	* @param id The id of the client session. If the user is currently registered then the id is the id of the current 
	* client session. 
	* If the user is not currently registered then the id is the id of the newly registered (cuurnet) client session.	
	*/
	public RegisteredUserResponse( boolean userRegistered, long id )
	{
		// Both values are stored exactly as given. registerUser builds this object from the
		// boolean and the long it reads, in that order, from a SUCCESS_RESPONSE reply.
		this.isRegistered = userRegistered;
		this.id = id;
	}
	
	/**
	* Get a boolean indicating whether the user is currently already registered with the Session Registry.
	*
	* @return A boolean indicating whether the user is currently already registered with the Session Registry.
	*/
	public boolean getIsRegistered()
	{
		return isRegistered;
	}
	
	/**
	* Get the id of the client session. If the user is currently registered then the id is the id of the current 
	* client session. 
	* If the user is not currently registered then the id is the id of the newly registered (cuurnet) client session.
	*
	* @return The id of the client session. If the user is currently registered then the id is the id of the current 
	* client session. 
	* If the user is not currently registered then the id is the id of the newly registered (cuurnet) client session.
	*/
	public long getId()
	{
		// The field starts at -1, but the only constructor always overwrites it. A value of -1
		// here therefore comes from the caller, not from the default.
		return id;
	}
 
 }
