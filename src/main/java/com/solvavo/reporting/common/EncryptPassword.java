package com.solvavo.reporting.common;

/**
 * A utility class for encrypting and decrypting the DB password for the reports plugin.
 */
public class EncryptPassword {
	
	public static void main(String args[]){
		
		// Only the first two arguments are read, and any further ones are ignored.
		if(args.length<2){
			log("Insufficient inputs. \nUsage : java -cp </complete/path/to/KonyReports.jar> com.solvavo.reporting.common.EncryptPassword <encrypt/decrypt> <clear text password>");
		}else{
			
			String operation = args[0];
			String inputPw = args[1];
			
			if(operation==null||operation.length()==0||inputPw==null||inputPw.length()==0){
				log("The operation to be invoked or the input Pwd is null or empty");
			}else{
				
				// Matching ignores case. An operation other than encrypt or decrypt prints nothing
				// at all.
				if("encrypt".equalsIgnoreCase(operation)){
					String Pw = EncryptDecryptText.encryptText(inputPw);
					log("Encrypted Pwd : "+Pw);	
				}else if("decrypt".equalsIgnoreCase(operation)){
					String Pw = EncryptDecryptText.decryptText(inputPw);
					log("Decrypted Pwd : "+Pw);
				}				
			}			
		}		
	}
	
	/**
	 * This method is used for logging the data to console
	 * param msg String to be logged
	 */
	public static void log(String msg){
		System.out.println(msg);
	}

}
