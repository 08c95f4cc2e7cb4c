package app.security;

public class VersionComparer {

	/** 
	 * Compares two dot-separated version strings.
	 * null, "null" or an empty string counts as "1.0.0".
	 * assume the version have no alphabet 

	 * @param version1 version2 - versions for comparison 
	 * @return 0 - equal, 1 - version1 > version2 (also on error), -1 - version1 < version2
	 */
	public static int compareVersions(String version1, String version2){
		try {
			String versionNum1;
			if(version1 == null || version1.trim().equals("null") || version1.trim().equals("")){
				versionNum1 = "1.0.0";
			}else{
				versionNum1 = version1;
			}
			
			String versionNum2;
			if(version2 == null || version2.trim().equals("null") || version2.trim().equals("")){
				versionNum2 = "1.0.0";
			}else{
				versionNum2 = version2;
			}
	
			String[] versionArray1 = versionNum1.split("\\.");
			String[] versionArray2 = versionNum2.split("\\.");

			if(versionArray1.length < versionArray2.length){ //second version has more parts
				return compareVersionParts(versionArray2, versionArray1) * -1;
			}else{
				return compareVersionParts(versionArray1, versionArray2);
			}
		} catch (Exception e1) {
			return 1;
		}
	}
	public static int compareVersionParts(String[] versionArray1, String[] versionArray2) throws Exception {
		boolean needUpdate = false;
		/** Compare the versions' numbers */
		for(int i = 0; i < versionArray1.length; i ++){
			if(!needUpdate){
				if(needUpdate == false && i+1 > versionArray2.length){
					needUpdate = true;
				}else if(StyleUtils.parseIntSafe(versionArray1[i]) > StyleUtils.parseIntSafe(versionArray2[i])){
					needUpdate = true;
				}else if(StyleUtils.parseIntSafe(versionArray1[i]) < StyleUtils.parseIntSafe(versionArray2[i])){
					needUpdate = false;
					return -1;
				}else {
					needUpdate = false;
				}
			}
		}

		if(needUpdate){
			return 1;
		}else{
			return 0;
		}
	}
	
}
