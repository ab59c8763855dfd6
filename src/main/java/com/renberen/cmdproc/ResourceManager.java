package com.renberen.cmdproc;

import java.io.BufferedInputStream;

/*
 =============================================================================

 Resource Manager Class.

 =============================================================================
 */



public class ResourceManager {
    
   /**
    * Reads a resource relative to loader, sized by available(). Returns null when that reports 0
    * bytes or any exception occurs. The stream is closed in either case.
    */
   public static byte[] GetResource(Class loader, String resFileName){
      
      byte[] result;
      BufferedInputStream bs = null;
		
      try {
          
         bs = new BufferedInputStream(loader.getResourceAsStream(resFileName));
			
         result = new byte[bs.available()];
			
         if(result.length == 0){
				
            result = null;
				
         }
         else {
				
            bs.read(result, 0, result.length);
				
         }
		
      } 
      catch(Exception e){

          result = null;

      }
      finally {

          try { if (bs != null) bs.close(); } catch(Exception e) { }

      }
      return result;
      
   }
   
}
