/*
 * Holds an ordered list of credential grants for one application, each a path pattern, a
 * FilePermission action string and a root digest, and answers which digest covers a requested
 * path. Entries are appended by add and never replaced, so lookups scan in insertion order and the
 * first match wins. getRootDigest, isCredentialPath and removeCredentialPath all decide a match
 * through matchPath, which relies on FilePermission.implies. getPaths turns each entry into a
 * digest-prefixed path string.
 */
package com.philips.bluray.security.rootdigest;

import com.philips.bluray.filter.StringFilter;
import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.FilePermission;
import java.util.List;
import java.util.Vector;

public class CredentialInfo {
	private static final String ENTNAME = CredentialInfo.class.getName();
    /**
     * Positions inside each three-element String array stored in pathRootDigest.
     */
    private static final int PATH_IDX = 0;
    private static final int ACTIONS_IDX = PATH_IDX + 1;
    private static final int DIGEST_IDX = ACTIONS_IDX + 1;
    /**
     * Each element is a String[3] indexed by the constants above; the Vector keeps insertion
     * order, which sets lookup priority.
     */
    private List pathRootDigest = null;
    
    public CredentialInfo() {
        pathRootDigest = new Vector();
    }
    
    public String getRootDigest(String path, String actions) {
    	return getRootDigest(path, actions, null);
    }
    
    /**
     * Returns the digest of the first entry whose pattern implies the request and whose
     * digest-prefixed path passes the filter, or null if none does; a match rejected by the filter
     * does not stop the scan. For example, with a '/' separator, path "x/y" and digest "d" are
     * tested by the filter as "/d/x/y".
     */
    public String getRootDigest(String path, String actions, StringFilter filter) {
    	Log.debug(ENTNAME, "getRootDigest: path = '" + path + "', actions = '" + actions + "', filter = '" + filter + "'");
    	String digest = null;
    	
    	int count = pathRootDigest.size();
    	for (int i = 0; i < count; i++) {
    		String[] entry = (String[])pathRootDigest.get(i);
    		
    		if (matchPath(path, entry[PATH_IDX], actions, entry[ACTIONS_IDX])) {
    			//
    			// Prepend path with a separator if necessary
    			//
    			String absPath = path.startsWith(File.separator) ? path : File.separator + path;
    			
    			//
    			// Add root digest and apply filter (if necessary)
    			//
    			String rootExtendedPath = File.separator + entry[DIGEST_IDX] + absPath;
    			Log.debug(ENTNAME, "getRootDigest: rootExtendedPath = " + rootExtendedPath);
    			
    			if (filter == null || filter.pass(rootExtendedPath)) {
   	    			digest = entry[DIGEST_IDX];
   	    			break;
    			}
    		}
    	}
    	return digest;
    }
    
    /**
     * The stored pattern and actions form the granting permission, so a pattern "/disc/-" with
     * "read,write" implies "/disc/a/b" with "read", but not a path outside /disc or the action
     * "delete".
     */
    private boolean matchPath(String path, String pattern, String actions, String patternActions) {
		Log.debug(ENTNAME, "matchPath: matching '" + path + "', '" + actions + " => '" + pattern + "', '" + patternActions);
		return new FilePermission(pattern, patternActions).implies(new FilePermission(path, actions));
    }
    
    public void add(String path, String actions, String rootDigest) {
    	String[] entry = new String[3];
    	entry[PATH_IDX] = path;
    	entry[ACTIONS_IDX] = actions;
    	entry[DIGEST_IDX] = rootDigest;
    	pathRootDigest.add(entry);
    }
    
    /**
     * True as soon as any entry's pattern implies the requested path and actions; the digest is
     * not consulted and no filter applies.
     */
    public boolean isCredentialPath(String path, String actions) {
    	boolean result = false;
    	int count = pathRootDigest.size();
    	Log.debug(ENTNAME, "isCredentialPath: found " + count + " entries in CredentialInfo list");
    	for (int i = 0; i < count; i++) {
    		String[] entry = (String[])pathRootDigest.get(i);
    		if (matchPath(path, entry[PATH_IDX], actions, entry[ACTIONS_IDX])) {
    			result = true;
    			break;
    		}
    	}
    	return result;
    }
    
    /**
     * Removes only the first matching entry. The loop must break right after remove, because the
     * list has shifted and count is stale.
     */
    boolean removeCredentialPath(String path, String actions) {
        boolean result = false;
        int count = pathRootDigest.size();
        for (int i = 0; i < count; i++) {
                String[] entry = (String[])pathRootDigest.get(i);
                if (matchPath(path, entry[PATH_IDX], actions, entry[ACTIONS_IDX])) {
                        pathRootDigest.remove(i);
                        result = true;
                        break;
                }
        }
        return result;
    }
    
    /**
     * Returns one string per entry in list order, built from separator, digest, then the stored
     * path unchanged; digest "d" and path "/a/f" give "/d/a/f". Entries whose parts join badly are
     * only logged, never dropped or corrected.
     */
    public String[] getPaths() {
        int count = pathRootDigest.size();
        String[] result = new String[count];
    	for (int i = 0; i < count; i++) {
    		String[] entry = (String[]) pathRootDigest.get(i);
    		result[i] = File.separator + entry[DIGEST_IDX] + entry[PATH_IDX];
    		// Report malformed entries (double separators or badly joined parts)
    		if(result[i].indexOf(File.separator+File.separator) != -1 || entry[DIGEST_IDX].startsWith(File.separator) || !entry[PATH_IDX].startsWith(File.separator)) {
    			Log.error(ENTNAME, "getPaths result[" + i + "]= " +result[i]); 
    		}
    	}
    	return result;
    }
    
    
}
