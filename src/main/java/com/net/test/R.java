package com.net.test;

public final class R {
	private R(){
		
	}
	
    public static final class string {

        private string(){
        	
        }
        /**
         *  app name 
         */
        static public final int app_name = 2131755264;
    }
}
