package com.caldazo.jnlp.login.registry;

import com.caldazo.jnlp.JNLPLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class holds some common operations that can be performed on a Session Registry
 */
public final class SessionRegistryProvider
{

	/**
	 * Wire codes. Each request starts with one of these as an int, and most replies start with
	 * one. The servlet must use the same values.
	 */
	public static final int INVALID = 0;
	public static final int REGISTER_USER_REQUEST = 1;
	public static final int FORCED_LOGOUT_REQUEST = 2;
	public static final int KEEP_ALIVE_MSG = 3;
	public static final int UNREGISTER_REQUEST = 4;

	public static final int SUCCESS_RESPONSE = 5;
	public static final int FAIL_RESPONSE = 6;

	private static String urlSpec = null;
	
	/**
	 * Builds the servlet URL by keeping the text before the first "auth" in the auth config
	 * property and appending the servlet path. Throws if "auth" is absent. A missing property
	 * makes indexOf throw NullPointerException.
	 */
	private static void getURLSpec() throws Exception
	{
	    String confServer = System.getProperty("com.caldazo.security.auth.conf");
	    int pos = confServer.indexOf("auth");	    
	    if ( pos == -1 ) {
	    	throw new Exception("Could not determine URL for Session Registry;");
	    }
	    
	    String newString = confServer.substring(0, pos);
		StringBuffer buffer = new StringBuffer();
		buffer.append(newString);
		buffer.append("/SessionRegistry/SessionRegistryServlet");
		urlSpec = buffer.toString();
		JNLPLogger.trace("Using tomcat server instance: " + urlSpec);
	}

	/**
	* Tries to register a user name with the Session Registry.
	* 
	* @param	user	The user name to be registered with the Session Regsitry.
	* @return The registration state and client session id returned by the Session Registry.
	*/
	public static RegisteredUserResponse registerUser( String user ) throws Exception
	{
		// On success the reply is read as an int type, then a boolean registered flag, then a long
		// id, in that order.
		ObjectInputStream response = sendRegistryRequest( REGISTER_USER_REQUEST, user, -1 );

		int responseType;
		
		if ( response == null ) {
			throw new Exception("Failed to excute isUserRegistered for user "+user);
		} else {
			responseType = response.readInt();
			if ( responseType == SUCCESS_RESPONSE) {
				boolean userRegistered = response.readBoolean();
				long id = response.readLong();
				return new RegisteredUserResponse(userRegistered, id);
			}
		}
		
		// Reached for any response type other than SUCCESS_RESPONSE.
		throw new Exception("Failed to excute isUserRegistered for user "+user);
	}
	
	/**
	* Forces a Client Session from the Session Registry.
	* 
	* @param	userName	The user name relating to the client whose session is to be forced from the 
	*						session registry.
	* @return long	Returns the client session id sent back by the Session Registry.
	*/
	public static long forceLogout( String userName ) throws Exception
	{
		ObjectInputStream response = sendRegistryRequest( FORCED_LOGOUT_REQUEST, userName, -1 );
		if ( response == null ) {
			throw new Exception("Failed to excute forceLogout for client session id "+userName);
		} else {
			// This reply has no leading response-type int and is read as a bare long.
			long newRegisteredUserId = response.readLong();
			return newRegisteredUserId;
		}
	}

	/**
	* Send the registration id associated with the keep alive request.  
	* 
	* @param	client_session_id	The client session id that has been registered in the Session Registry.	 	
	* @return boolean - Returns true if the Session Registry still contains a record of this client session.
	*					Returns false if it does not.	
	*/
	public static boolean sendKeepAliveMessage( long client_session_id ) throws Exception
	{
		ObjectInputStream response = sendRegistryRequest( KEEP_ALIVE_MSG, null, client_session_id );
		if ( response == null ) {
			throw new Exception("Failed to send keep alive message for client session id "+client_session_id);
		} else {
			// A non-success type is reported as false, which makes the keep-alive task shut the
			// application down.
			int responseType = response.readInt();
			if ( responseType == SUCCESS_RESPONSE) {
				return response.readBoolean();
			} else {
				return false;
			}				
		}
	}	
	
	
	/**
	* Attempts to unregister a client session identifier from the Session Registry  
	* 
	* @param	client_session_id	The registered id of the client that is to be unregistered in the Session Registry.	 	
	* @return int Returns the response type sent by the Session Registry, or FAIL_RESPONSE if the
	*			  request could not be completed.
	*/
	public static int unregisterUser( long client_session_id )
	{
		// Never throws: every failure is logged and mapped to FAIL_RESPONSE. It is called from a
		// JVM shutdown hook.
		try {
		
			ObjectInputStream response = sendRegistryRequest( UNREGISTER_REQUEST, null, client_session_id );
			if ( response == null ) {
				return FAIL_RESPONSE;
			} else {
				int responseType = response.readInt();
				return responseType;
				
			}
		
		} catch (Exception e) {
			JNLPLogger.trace("Failed to unregister client "+client_session_id+": "+e.getMessage());
			return FAIL_RESPONSE;
		}

	}


	/**
	 * Opens one POST per call and returns the reply stream for the caller to read. Returns null on
	 * IOException or an unknown request type. Exceptions from getURLSpec propagate.
	 */
	private static ObjectInputStream sendRegistryRequest( int requestType, String user, long id ) throws Exception
	{
		ObjectOutputStream out = null;
		
		try
		{
		   // The URL is derived once, on the first request, and then reused for the life of the
		   // JVM.
		   if ( urlSpec == null ) {
		   		getURLSpec();
		   } 
		   
		   URL url = new URL( urlSpec );

		   HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();

 		   urlConn.setRequestProperty ("Content-Type", "application/x-java-serialized-object");		
		   urlConn.setDoInput(true);
		   urlConn.setDoOutput(true);
		  
		   urlConn.setUseCaches(false); 
		  
		   urlConn.setRequestMethod("POST");
		  
		   out = new ObjectOutputStream( urlConn.getOutputStream() );
		   
		   // The body is the int request type, followed by either the user name object or the long
		   // id, depending on the type. The servlet must read it in this order.
		   out.writeInt( requestType );
		   
		   switch (requestType) {
		   		case REGISTER_USER_REQUEST:
		   		{
		   			out.writeObject( user );
		   			out.flush();
		   			break;
		   		}
		   		case FORCED_LOGOUT_REQUEST:
		   		{
		   			out.writeObject( user );
		   			out.flush();
		   			break;
		   		}
		   		case KEEP_ALIVE_MSG:
		   		{
		   			out.writeLong( id );
		   			out.flush();
		   			break;
		   		}   
				case UNREGISTER_REQUEST:
		   		{
		   			out.writeLong( id );
		   			out.flush();
		   			break;
		   		}
		   		default:
		   		{
		   			JNLPLogger.error("Invalid Session registry request attempted to be sent");
		   			return null;
		   		}
   			
		   }
		
		   // An HTTP error status makes getInputStream throw IOException, which is turned into a
		   // null return below.
		   InputStream inStream = urlConn.getInputStream();
		   				  			   
		   if (inStream == null ) {
		 		throw new Exception( "Failed to execute Client Session Servlet" );
		   }
		   		      
		   // The ObjectInputStream constructor reads the stream header, so this blocks until the
		   // servlet starts its reply.
		   return new ObjectInputStream( inStream );
      		
		} catch (IOException e) {
			JNLPLogger.trace("sendRegistryRequest io exception: "+e.getLocalizedMessage());	
			return null;

		} finally {
			if ( out != null ) {
				// Runs after the reply stream is built, when the request body has already been
				// sent.
				out.close();
			}
		}

	}	
	
}
