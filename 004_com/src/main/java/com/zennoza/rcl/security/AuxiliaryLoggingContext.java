package com.zennoza.rcl.security;

import com.zennoza.rcl.RclEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Instances of this class represent a set of Log4j logging
 * context variables that should be captured from one thread's context,
 * and installed into another thread's context so that log statement
 * from the second thread will contain the same values as the first.
 * These objects are generally used by Executor tasks, so that
 * some Log4j logging context variables may be made available to the
 * child thread, as if the logging statements were inherited by the
 * child thread.
 */
public class AuxiliaryLoggingContext implements Serializable {
    
    /**
     * A UID serial number for serialization purposes, to indicate
     * that if this class has changed enough, then a serialized object
     * from a previous version of this class will not be compatible, and
     * other than that, this is not important.
     */
    private static final long serialVersionUID = -7495392201867045109L;
    
    /**
     * A constant for the logging pattern which yields the current user's logon.
     * (The symbol used in Log4j auto-configuration patterns which refers
     * to an element in the auxiliary (thread local) context map. 
     * This string is used to provide Logon key name in the
     * logging context map, and it is the same key name and symbol
     * used in the Log4j autoconfigure file.
     */
    public static final String USER_LOGON_PATTERN = "u";
    
    /**
     * A constant for the logging pattern which yields the HTTP Session ID of
     * the session in which the current thread is running.
     * (The symbol used in Log4j auto-configuration patterns which refers
     * to an element in the auxiliary (thread local) context map. 
     * This string is used to provide Session ID key name in the
     * logging context map, and it is the same key name and symbol
     * used in the Log4j autoconfigure file.
     */
    public static final String HTTP_SESSION_PATTERN = "s";
    
    /**
     * A capture of each key/value pair from the current logging context map
     * for the current thread.
     */
    private List entries = new ArrayList(2);
    
    /**
     * A representation of one entry in the logging context map.
     */
    private static class Entry implements Serializable {
        /**
         * The value must be a String or null, because installForCurrentThread casts it to String.
         */
        String key;
        Object value;

        public Entry(String aKey, Object aValue) {
            this.key = aKey;
            this.value = aValue;
        }
        
    }

    /**
     * We enforce use of the capture and install methods to create and
     * initialize instances of this object. 
     */
    protected AuxiliaryLoggingContext() {
    }
    
    /**
     * This method adds the current user's logon to the 
     * auxiliary logging context
     * @param aSessionId a string containing the ID of the session in which 
     * the current thread is running
     */
    public static void addLoggingContext(String aSessionId) {

        // When the flag is off nothing is put. A later capture then holds null values, which
        // installForCurrentThread skips.
        if (RclEnvironment.getShouldAddAuxiliaryLoggingContext()) {
            Authentication authentication = SecurityContextHolder.getContext()
                    .getAuthentication();
            // With no Authentication the logon is logged as the literal "no-identity".
            Object principal = authentication != null 
                    ? authentication.getPrincipal() : "no-identity";
            // Any principal that is not an RclAuthentication is logged as it is, so it must be a
            // String for the cast below to succeed.
            Object userName = principal instanceof RclAuthentication 
                    ? ((RclAuthentication) principal).getUsername() 
                            : principal;
            ThreadContext.put(USER_LOGON_PATTERN, (String) userName);
            ThreadContext.put(HTTP_SESSION_PATTERN, aSessionId);            
        }
    }
    
    /**
     * This method removes the auxiliary logging information from the 
     * current thread (in particular, the session user's logon)
     */
    public static void removeLoggingContext() {
        // Both keys are removed whether or not the flag let addLoggingContext put them, so this
        // can be called in either case.
        ThreadContext.remove(USER_LOGON_PATTERN);
        ThreadContext.remove(HTTP_SESSION_PATTERN);
    }

    /**
     * Create an AuxiliaryLoggingContext containing copies of the values
     * of the logon and session entries in the current Log4j context.
     */
    public static AuxiliaryLoggingContext captureCurrentContextInSerializableForm() {

        // There are always exactly two entries, logon first and then session. A key missing from
        // this thread's context is captured with a null value.
        AuxiliaryLoggingContext result = new AuxiliaryLoggingContext();
        result.entries.add(new Entry(USER_LOGON_PATTERN, ThreadContext.get(USER_LOGON_PATTERN)));
        result.entries.add(new Entry(HTTP_SESSION_PATTERN, ThreadContext.get(HTTP_SESSION_PATTERN)));
        return result;
    }

    /**
     * Puts the non-null entries of this context into the auxiliary
     * logging context of the current thread.
     */
    public void installForCurrentThread() {

        // Null entries, keys and values are skipped. A key that was absent at capture time
        // therefore leaves any value the target thread already has for it unchanged, rather than
        // removing it.
        Iterator itor = this.entries.iterator();
        while (itor.hasNext()) {
            Entry eachEntry = (Entry) itor.next();
            if ((eachEntry != null) 
                    && (eachEntry.key != null) 
                    && (eachEntry.value != null)) {
                ThreadContext.put(eachEntry.key, (String) eachEntry.value);
            }
        }
    }
}
