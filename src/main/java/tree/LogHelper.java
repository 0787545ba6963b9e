package tree;

/**
 * Helper class for logging messages and details.
 * 
 */
public  class LogHelper
{
    /**
     * Number of stack frames up to and including the first LogHelper frame, counted once at class
     * initialisation. If LogHelper is the third element, this is 3. If no LogHelper frame is
     * found, it equals the whole array length.
     */
    public static final int stackDepth;
    
    
    
    // INITIALISER
    static
    {
        int startDepth = 0;
        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
        
        for (StackTraceElement item : stElements)
        {
            startDepth ++;
            
            if (item.getClassName().equals(LogHelper.class.getName()))
            {
                break;
            }
        }
        
        stackDepth = startDepth;
    }
    
    
    
    // METHODS
    /**
     * Builds a timestamped message string; the message is not written out.
     * 
     * @param tag The tag to identify the source log.
     * @param message The message string.
     */
    public static void logMessage(String tag, String message)
    {
        String messageStamp = DateTimeUtils.getUtcTimestampPrefix() + message;
    }
    
    /**
     * Builds a timestamped detail string; the message is not written out.
     * 
     * @param tag The tag to identify the source log.
     * @param message The message string.
     */
    public static void logDetail(String tag, String message)
    {
        String messageStamp = DateTimeUtils.getUtcTimestampPrefix() + message;
    }
    
    /**
     * Builds string of the caller's location, for debugging.
     * 
     * @return String with formatted caller information.
     */
    public static String getCallerLocation()
    {
        //~:Prepare debugging information:~
        String callingClass = Thread.currentThread().getStackTrace()[stackDepth + 2].getClassName();
        // Class and method are read two frames past stackDepth, but file and line only one frame
        // past it.
        String callingMethod = Thread.currentThread().getStackTrace()[stackDepth + 2].getMethodName();
        String callingFile = Thread.currentThread().getStackTrace()[stackDepth + 1].getFileName();
        String callingLine = "" + Thread.currentThread().getStackTrace()[stackDepth + 1].getLineNumber();
        
        return callingClass + "." + callingMethod + "(" + callingFile + ":" + callingLine + "):: ";
    }
}
