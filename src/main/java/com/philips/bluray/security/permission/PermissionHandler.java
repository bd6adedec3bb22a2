package com.philips.bluray.security.permission;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.bnd.BindingunitDataArea;
import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.SocketPermission;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextPermission;

import net.n3.nanoxml.IXMLBuilder;
import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLException;
import net.n3.nanoxml.XMLParseException;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppID;
import org.dvb.application.AppsControlPermission;
import org.dvb.media.DripFeedPermission;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;

/**
 * Permission Handler class.
 * This class reads the Permission Request File and returns the list of the applicable permissions.
 * This class is a XML handler (SAX-like) for xlets permissions.
 */
public class PermissionHandler implements IXMLBuilder
{

    /** Entity name for logging purpose. */
    private static final String ENTNAME = PermissionHandler.class.getName();

    // Element type identifiers used by the switch in assignPermissions
    private static final int FILE = 1;
    private static final int CASYSTEMID = 2;
    private static final int APPLIFECYCLECONTROL = 3;
    private static final int DEFAULTISP = 4;
    private static final int PHONENUMBER = 5;
    private static final int TUNING = 6;
    private static final int SERVICESEL = 7;
    private static final int USERPREFERENCES = 8;
    private static final int HOST = 9;
    private static final int GRANTORIDENTIFIER = 10;
    private static final int EXPIRATIONDATE = 11;
    private static final int FILENAME = 12;
    private static final int SIGNATURE = 13;
    private static final int CERTCHAINFILEID = 14;
    private static final int DRIPFEED = 15;
    private static final int PERSISTENT_FILE_CREDENTIAL = 16;
    /** BDJ, added for binding unit. */
    private static final int BD_BINDINGUNITAREA = 17;
    /** BDJ, added for binding unit credential. */
    private static final int BD_BINDINGUNITAREA_CREDENTIAL = 18;
    /** BDJ, added for VFS. */
    private static final int BD_VFS = 19;
    private static final int PERMISSIONREQUESTFILE = 20;

    // XML element tag names.
    /** XML element name for FILE. */
    private static final String TAGNAME_FILE = "file";
    /** XML element name for CASYSTEMID. */
    private static final String TAGNAME_CASYSTEMID = "casystemid";
    /** XML element name for APPLIFECYCLECONTROL. */
    private static final String TAGNAME_APPLIFECYCLECONTROL = "applifecyclecontrol";
    /** XML element name for DEFAULTISP. */
    private static final String TAGNAME_DEFAULTISP = "defaultisp";
    /** XML element name for PHONENUMBER. */
    private static final String TAGNAME_PHONENUMBER = "phonenumber";
    /** XML element name for TUNING. */
    private static final String TAGNAME_TUNING = "tuning";
    /** XML element name for SERVICESEL. */
    private static final String TAGNAME_SERVICESEL = "servicesel";
    /** XML element name for USERPREFERENCES. */
    private static final String TAGNAME_USERPREFERENCES = "userpreferences";
    /** XML element name for HOST. */
    private static final String TAGNAME_HOST = "host";
    /** XML element name for GRANTORIDENTIFIER. */
    private static final String TAGNAME_GRANTORIDENTIFIER = "grantoridentifier";
    /** XML element name for EXPIRATIONDATE. */
    private static final String TAGNAME_EXPIRATIONDATE = "expirationdate";
    /** XML element name for FILENAME. */
    private static final String TAGNAME_FILENAME = "filename";
    /** XML element name for SIGNATURE. */
    private static final String TAGNAME_SIGNATURE = "signature";
    /** XML element name for CERTCHAINFILEID. */
    private static final String TAGNAME_CERTCHAINFILEID = "certchainfileid";
    /** XML element name for DRIPFEED. */
    private static final String TAGNAME_DRIPFEED = "dripfeed";
    /** BDJ, added for binding unit. */
    private static final String TAGNAME_BD_BINDINGUNITAREA = "bd-bindingunitarea";
    /** BDJ, added for VFS. */
    private static final String TAGNAME_BD_VFS = "bd-vfs";
    /** XML element name for CAPERMISSION. */
    private static final String TAGNAME_CAPERMISSION = "capermission";
    /** XML element name for RETURNCHANNEL. */
    private static final String TAGNAME_RETURNCHANNEL = "returnchannel";
    /** XML element name for NETWORK. */
    private static final String TAGNAME_NETWORK = "network";
    /** XML element name for PERSISTENTFILECREDENTIAL. */
    private static final String TAGNAME_PERSISTENTFILECREDENTIAL = "persistentfilecredential";
    /** XML element name for BD BINDINGUNITAREACREDENTIAL. */
    private static final String TAGNAME_BD_BINDINGUNITAREACREDENTIAL = "bd-bindingunitareacredential";
    /** XML element name for PERMISSIONREQUESTFILE. */
    private static final String TAGNAME_PERMISSIONREQUESTFILE = "permissionrequestfile";

    /** pattern related to the phone number xml element. */
    private static final String PATTERN_PHONENUMBER = "^(\\+\\d)?(\\d)*$";
    /** pattern related to the orgid/appid xml elements. */
    private static final String PATTERN_ID = "^(0x([0-9]|[a-f])+)$";
    /** pattern related to the expiration date xml elements. */
    private static final String PATTERN_DATE = "^\\d{2}/\\d{2}/\\d{4}$";
    /** pattern related to the filename xml elements. */
    private static final String[] PATTERN_FILENAME = { 
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*([A-Z]|[a-z]|[0-9]|_)+$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*([A-Z]|[a-z]|[0-9]|_)+\\.$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*([A-Z]|[a-z]|[0-9]|_)+\\.([A-Z]|[a-z]|[0-9]|_)+$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*\\*$",
        "^(([A-Z]|[a-z]|[0-9]|_)+/)*\\-$"
    };

    /** Max number of chars supported for the orgid (including the "0x" prefix). */
    private static final int MAX_ORGID_LENGTH = 10;

    /** Max number of chars supported for the appid (including the "0x" prefix). */
    private static final int MAX_APPID_LENGTH = 6;

    /** Property name for the root location of application(xlet) data areas within the file system. */
    private static final String APPLICATION_DATA_ROOT_PROPERTY = "dvb.persistent.root";
    
    /** BDJ added for bindingunit data areas within the file system. */    
    private static final String BINDING_UNIT_DATA_ROOT = System.getProperty("bluray.bindingunit.root", "");
    
    /** Root location of the VFS within the file system. */    
    private static final String VFS_ROOT = System.getProperty("bluray.vfs.root", "");

    /** socket permissions are only granted while this return channel flag is set. */
    private boolean rcPerm = false;

    /** flag indicating that a default service permission need to be granted. */
    private boolean addServicePermission = true;

    /** conversion map related to the types and the integer representations. */
    private final Map types = new HashMap();
    
    /** element types to be excluded from the permission assignment. */
    private final List excludeTypes = new ArrayList();

    /** Cache of compiled regular expression programs, keyed by pattern. */
    private static final Map rePrograms = new HashMap();
    
    /** apache-regex class to match the regular expression. */
    private RE reMatcher = null;
    
    private final Object reMatcherLock = new Object();

    /** id related to the organization id for the current Xlet. */
    private int xmlOrgID = 0;

    /** id related to the application id for the current Xlet. */
    private short xmlAppID = 0;

    /** the credential for the current Xlet. */
    private Credential credential = null;

    /** Permissions aggregator. */
    private Permissions grantedPermissions = null;

    /** application id of the current Xlet. */
    private AppID xletAppId = null;

    /** element stack */
    private Stack stack = null;

    /** node prototype */
    private IXMLElement prototype = null;

    /**
     * Permission Handler class constructor.
     * @param xletAppId     the application structure
     * @param codeSource    the related code source
     */
    public PermissionHandler(final AppID xletAppId, final BDJCodeSource codeSource)
    {
        prototype = new XMLElement();
        credential = new Credential(codeSource);
        this.xletAppId = xletAppId;

        // gathering the supported types into a Map
        types.put(TAGNAME_FILE, new Integer(FILE));
        types.put(TAGNAME_CASYSTEMID, new Integer(CASYSTEMID));
        types.put(TAGNAME_APPLIFECYCLECONTROL, new Integer(APPLIFECYCLECONTROL));
        types.put(TAGNAME_DEFAULTISP, new Integer(DEFAULTISP));
        types.put(TAGNAME_PHONENUMBER, new Integer(PHONENUMBER));
        types.put(TAGNAME_TUNING, new Integer(TUNING));
        types.put(TAGNAME_SERVICESEL, new Integer(SERVICESEL));
        types.put(TAGNAME_USERPREFERENCES, new Integer(USERPREFERENCES));
        types.put(TAGNAME_HOST, new Integer(HOST));
        types.put(TAGNAME_GRANTORIDENTIFIER, new Integer(GRANTORIDENTIFIER));
        types.put(TAGNAME_EXPIRATIONDATE, new Integer(EXPIRATIONDATE));
        types.put(TAGNAME_FILENAME, new Integer(FILENAME));
        types.put(TAGNAME_SIGNATURE, new Integer(SIGNATURE));
        types.put(TAGNAME_CERTCHAINFILEID, new Integer(CERTCHAINFILEID));
        types.put(TAGNAME_DRIPFEED, new Integer(DRIPFEED));
        types.put(TAGNAME_BD_BINDINGUNITAREA, new Integer(BD_BINDINGUNITAREA));
        types.put(TAGNAME_BD_VFS, new Integer(BD_VFS));
        types.put(TAGNAME_PERSISTENTFILECREDENTIAL, new Integer(PERSISTENT_FILE_CREDENTIAL));
        types.put(TAGNAME_BD_BINDINGUNITAREACREDENTIAL, new Integer(BD_BINDINGUNITAREA_CREDENTIAL));
        types.put(TAGNAME_PERMISSIONREQUESTFILE, new Integer(PERMISSIONREQUESTFILE));
        // Types to be excluded from the global assignPermissions function
        excludeTypes.add(TAGNAME_CAPERMISSION);
        excludeTypes.add(TAGNAME_RETURNCHANNEL);
        excludeTypes.add(TAGNAME_NETWORK);
        excludeTypes.add("grantor_certificate_digest");
    }

    /**
     * Method to match a text against a list of regular expressions.
     * @param pattern   the patterns (regular expressions) used by the comparison method
     * @param value     the string to test
     * @return a boolean indicating whether or not the string matches one of the patterns
     */
    private boolean matchPattern(final String[] pattern, final String value)
    {
        boolean result = false;

        for (int i=0; i < pattern.length; i++)
        {
            if (matchPattern(pattern[i], value)) 
            {
                result = true;
                break;
            }
        }

        return result;
    }
    
    
    /**
     * Method to match a text against a regular expression.
     * @param pattern   the pattern (regular expression) used by the comparison method
     * @param value     the string to test
     * @return a boolean indicating whether or not the string matches the pattern (regular expression)
     */
    private boolean matchPattern(final String pattern, final String value) 
    {
        synchronized(reMatcherLock)
        {
            REProgram rePrg;
            synchronized(rePrograms)
            {
                rePrg = (REProgram) rePrograms.get(pattern);
            }
            if(rePrg == null)
            {            
                rePrg = new RECompiler().compile(pattern);
                synchronized(rePrograms)
                {
                    rePrograms.put(pattern, rePrg);
                }
            }
               
            if(reMatcher == null)
            {
                reMatcher = new RE(rePrg);
            }
            else
            {
                reMatcher.setProgram(rePrg);
            }

            return reMatcher.match(value);
        }
    }

    /**
     * Permission creation method
     * @param element   xml element
     */
    private void assignPermissions(final IXMLElement element)
    {
        final Integer type = (Integer) types.get(element.getName());
        // unknown element names fall through to the default branch
        switch(type == null ? -1 : type.intValue())
        {
            case FILE:
                createApplicationDataAreaFilePermissions(element.getAttribute("value", ""));
                break;

            case CASYSTEMID:
                break;

            case APPLIFECYCLECONTROL:
                createAppsControlPermission(element.getAttribute("value", "true"));
                break;

            case DEFAULTISP:
                createRCPermission("default");
                break;

            case PHONENUMBER:
                {
                    final String value = element.getContent();
                    if (null != value)
                    {
                        if (matchPattern(PATTERN_PHONENUMBER, value))
                        {
                            createRCPermission(value + "*");
                        }
                        else
                        {
                            Log.info(ENTNAME, "Invalid phone number found in Permission Request File: " + value);
                        }
                    }
                    else
                    {
                        createRCPermission("*");
                    }
                }
                break;

            case TUNING:
                break;

            case SERVICESEL:
                createServicePermission(element.getAttribute("value", "true"));
                break;

            case USERPREFERENCES:
                createUserPreferencePermission(element.getAttribute("read", "true"), element.getAttribute("write", "false"));
                break;

            case HOST:
                createSocketPermission(element.getContent(), element.getAttribute("action", ""));
                break;

            case GRANTORIDENTIFIER:
                credential.setGrantorid(element.getAttribute("id", ""));
                break;

            case EXPIRATIONDATE:
                {
                    final String value = element.getAttribute("date", "");
                    if (matchPattern(PATTERN_DATE, value))
                    {
                        credential.setExpirationDate(value);
                    }
                }   
                break;
    
            case FILENAME:
                {
                    final String filename = element.getContent();
                    // Apply filename filtering before adding
                    if (matchPattern(PATTERN_FILENAME, filename))
                    {
                        credential.addFilename(filename, "true".equalsIgnoreCase(element.getAttribute("read", "")), 
                        		                         "true".equalsIgnoreCase(element.getAttribute("write", "")));
                    }
                }
                break;

            case SIGNATURE:
                credential.setSignature(element.getContent());
                break;

            case CERTCHAINFILEID:
                credential.setCertChainFileId(element.getContent());
                break;

            case DRIPFEED:
                createDripfeedPermission(element.getAttribute("value", "true"));
                break;

            case PERSISTENT_FILE_CREDENTIAL:
                credential.setCredentialType(Credential.APPLICATION_DATA_AREA_CREDENTIAL);
                credential.addPermissions(grantedPermissions, xletAppId, "");
                credential.reset();
                break;

            case BD_BINDINGUNITAREA:
                 createBindingUnitAreaFilePermissions(element.getAttribute("value", ""));
                 break;

            case BD_BINDINGUNITAREA_CREDENTIAL:
                credential.setCredentialType(Credential.BINDING_UNIT_DATA_AREA_CREDENTIAL);
                credential.addPermissions(grantedPermissions, xletAppId, "");
                credential.reset();
                break;

            case BD_VFS:
                createVFSPermission(element.getAttribute("value", ""));
                break;

            case PERMISSIONREQUESTFILE:
                addServicePermissions();
                break;
                
            default:
                Log.info(ENTNAME, "Unknown Element found in Permission Request File: " + element.getName());
                break;
      }
    }

    /**
     * Create the application control permission.
     * @param attrValue the boolean related to its permission
     */
    private void createAppsControlPermission(final String attrValue)
    {
        if ("false".equalsIgnoreCase(attrValue))
        {
            return;
        }

        // create a app life cycle permission
        AppsControlPermission perm = new AppsControlPermission();
        
        // add it to the list of granted permissions
        grantedPermissions.add(perm);
    }

    /**
     * Create the DripFeed permission.
     * @param attrValue the boolean related to its permission
     */
    private void createDripfeedPermission(final String attrValue)
    {
        if ("true".equalsIgnoreCase(attrValue))
        {
            // create the DripfeedPermission
            DripFeedPermission perm = new DripFeedPermission("");
            
            // add it to the list of granted permissions
            grantedPermissions.add(perm);
        }
    }

    /**
     * Create access permissions to local file system (the application data area).
     * @param attrValue the boolean related to its permission
     */
    private void createApplicationDataAreaFilePermissions(final String attrValue)
    {
        if ("false".equalsIgnoreCase(attrValue))
        {
            return;
        }
        
        FilePermission filePerm = null;

        // hex representations of the ids, used as directory names
        String xmlOrgIDStr = Integer.toHexString(xmlOrgID);
        String xmlAppIDStr = Integer.toHexString(xmlAppID);

        // get the XLet data area root location
        String xmlOrgAppRoot = System.getProperty(APPLICATION_DATA_ROOT_PROPERTY, "");
        // grant read permission to path (dvb.persistent.root)  
        filePerm = new FilePermission(new StringBuffer(xmlOrgAppRoot).append(File.separator).toString(), "read");
        grantedPermissions.add(filePerm);
        
        // grant read, write, and delete permissions to current organization data area 
        filePerm = new FilePermission(new StringBuffer(xmlOrgAppRoot).append(File.separator).append(xmlOrgIDStr).append(File.separator).toString(), "read,write,delete");
        grantedPermissions.add(filePerm);
        filePerm = new FilePermission(new StringBuffer(xmlOrgAppRoot).append(File.separator).append(xmlOrgIDStr).append(File.separator).append("*").toString(), "read,write,delete");
        grantedPermissions.add(filePerm);
        
        // grant read, write, and delete permissions to files contained in the current application directory (dvb.persistent.root/org/app)  
        filePerm = new FilePermission(new StringBuffer(xmlOrgAppRoot).append(File.separator).append(xmlOrgIDStr).append(File.separator).append(xmlAppIDStr).append(File.separator).toString(), "read,write,delete");
        grantedPermissions.add(filePerm);
        filePerm = new FilePermission(new StringBuffer(xmlOrgAppRoot).append(File.separator).append(xmlOrgIDStr).append(File.separator).append(xmlAppIDStr).append(File.separator).append("-").toString(), "read,write,delete");
        grantedPermissions.add(filePerm);

        // ensure that all app-specific directory paths are created
        PersistentDataArea.createDefaultDirs(RootDigestMapper.getRootDigestCurrentApps(), xmlOrgID, xmlAppID);

        Log.debug(ENTNAME, "createApplicationDataAreaFilePermissions granted the following permissions: " + grantedPermissions);
    }

    /**
     * Create access permissions to local file system (the binding unit data area).
     * @param attrValue the boolean related to its permission
     */
    private void createBindingUnitAreaFilePermissions(final String attrValue)
    {
        if ("false".equalsIgnoreCase(attrValue))
        {
            return;
        }
                
        // hex representation of the organization id, used as directory name
        String xmlOrgIDStr = Integer.toHexString(xmlOrgID);
        String extraLeadZeros = AppInfo.getInstance().getLastDiscExLeadZeros();

        // grant read permission to the binding unit root and its direct entries
        FilePermission filePerm = null;
        filePerm = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).append(File.separator).append("*").toString(), "read");
        grantedPermissions.add(filePerm);
        
        filePerm = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).toString(), "read");
        grantedPermissions.add(filePerm);
        
        // grant read, write, and delete permissions to the organization directory and its contents
        filePerm = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).append(File.separator).append(xmlOrgIDStr).append(File.separator).append("-").toString(), "read,write,delete");
        grantedPermissions.add(filePerm);

        filePerm = new FilePermission(new StringBuffer(BINDING_UNIT_DATA_ROOT).append(File.separator).append(xmlOrgIDStr).toString(), "read,write,delete");
        grantedPermissions.add(filePerm);

        // ensure that all app-specific directory paths are created
        BindingunitDataArea.createDefaultDirs(RootDigestMapper.getRootDigestCurrentApps(), xmlOrgID, extraLeadZeros);

        Log.debug(ENTNAME, "createBindingUnitAreaFilePermissions granted the following permissions: " + grantedPermissions);
    }
    
     /**
     * Create the return channel permission for the given target.
     * @param target the return channel target
     */
    private void createRCPermission(final String target)
    {
    	if (System.getProperty("bluray.profile.2") != null)
    	{
    		// create return channel permission
    		RCPermission perm = new RCPermission(new StringBuffer("target:").append(target).toString());
            
    		// add it to the list of granted permissions
    		grantedPermissions.add(perm);
            
    		rcPerm = true;
    	}
    	else
    	{
    		Log.info(ENTNAME, "Creation of RCPermission denied for NON-profile 2 player");
    	}
    }

    /**
     * Create the service selection permission.
     * @param attrValue the boolean related to its permission
     */
    private void createServicePermission(final String attrValue)
    {
        if ("false".equalsIgnoreCase(attrValue))
        {
            addServicePermission = false;
        }
    }

    /**
     * Create access permission to socket.  Note that as a prerequisite to this action we need to have also been granted
     * a RCPermission (Return Channel Permission) before.
     * @param target host specification
     * @param action socket actions
     */
    private void createSocketPermission(final String target, final String action)
    {
    	if (System.getProperty("bluray.profile.2") != null)
    	{
    		if (rcPerm)
    		{   
    			// create socket permission
    			SocketPermission perm = new SocketPermission(target, action);

    			// add it to the list of granted permissions
    			grantedPermissions.add(perm);

    		}
    		else
    		{
    			Log.info(ENTNAME, "To be able to request permission for a socket connection to : ");
    			Log.info(ENTNAME, target);
    			Log.info(ENTNAME, ", you first need to request permission for the return channel.");
    		}
    	}
    	else
    	{
    		Log.info(ENTNAME, "Creation of SocketPermission denied for NON-profile 2 player");
    	}
    }

    /**
     * Create user preference permission. There should be two permissions read/write in UserPreference Permission all
     * starting with org.dvb.user
     * @param attrValueRead the boolean related to its read permission
     * @param attrValueWrite the boolean related to its write permission
     */
    private void createUserPreferencePermission(final String attrValueRead, final String attrValueWrite)
    {
        Object value = null;
        
        if ("true".equalsIgnoreCase(attrValueRead))
        {
            // create a user preferences read permission
            UserPreferencePermission perm = new UserPreferencePermission("read");
            
            // add it to the list of granted permissions
            grantedPermissions.add(perm);
        }

        if ("true".equalsIgnoreCase(attrValueWrite))
        {
            // create a user preferences write permission
            UserPreferencePermission perm = new UserPreferencePermission("write");
            
            // add it to the list of granted permissions
            grantedPermissions.add(perm);
        }
    }

    /**
     * Create access permissions to VFS manager.
     * @param attrValue the boolean related to its permission
     */
    private void createVFSPermission(final String attrValue)
    {
        if ("false".equalsIgnoreCase(attrValue))
        {
            return;
        }
        //create VFS permissions
        VFSPermission perm = new VFSPermission("*", null);
        // add it to the list of granted permissions
        grantedPermissions.add(perm);    
        
        FilePermission filePerm = null;
        filePerm = new FilePermission(new StringBuffer(VFS_ROOT).append(File.separator).append("-").toString(), "read");
        grantedPermissions.add(filePerm);
    }

    /**
     * Create the service selection and service context permissions unless they were refused.
     */
    private void addServicePermissions()
    {
        if (addServicePermission)
        {
            Object value=null;
            
            // create service selection permission
            SelectPermission selPerm = new SelectPermission("*", "own");
            
            // add it to the list of granted permissions
            grantedPermissions.add(selPerm);

            ServiceContextPermission cntPerm = new ServiceContextPermission("*", "own");
            
            // add it to the list of granted permissions
            grantedPermissions.add(cntPerm);
        }
    }

    /**
     * Read the permission request file and return the resulting permissions list.
     * @param inputfile the name of the permission file (String)
     * @return a Permissions object related to this file (java.security.Permissions)
     */
    public Permissions getPermissions(final String inputfile)
    {
        Log.debug(ENTNAME, "getPermissions(" + inputfile + "): xletAppId=(" + xletAppId.getOID() + "," + xletAppId.getAID() + ")");

        // create the input stream dealing with the permission file
        InputStream is = null;
        // no valid permission file manifest, so no permissions to grant
        grantedPermissions = null;

        try
        {
            is = new BufferedInputStream(new FileInputStream(inputfile));
            // read the file and grant/revoke permissions for this xlet
            if (readPRF(is))
            {
                if ((xletAppId.getOID() != xmlOrgID) || (xletAppId.getAID() != xmlAppID))
                {
                    Log.debug(ENTNAME, "Xlet org/app id ("
                            + xletAppId.getOID()
                            + ","
                            + xletAppId.getAID()
                            + ") does not match the ones from the PRFile ("
                            + xmlOrgID
                            + "," + xmlAppID + "): " + inputfile);
                    grantedPermissions = null; // throw away these permissions
                }
            }
            else
            {
                // parse error occurred
                Log.debug(ENTNAME, "Error reading PRFile: " + inputfile);
                grantedPermissions = null; // throw away any possible partial permissions
            }
        }
        catch (FileNotFoundException ex)
        {
            Log.debug(ENTNAME, "PermissionHandler.getPermissions: No PRF: " + inputfile);
        }
        finally
        {
            // close inputstream
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }

        // no valid PRF: fall back to the default permissions
        if (null == grantedPermissions)
        {
            Log.debug(ENTNAME, "No additional permissions granted/revoked (using defaults)");
            grantedPermissions = new Permissions();
            addServicePermission=true;
            addServicePermissions();
        }
        else
        {
            Log.debug(ENTNAME, "Requested (and granted) permissions : " + grantedPermissions.toString());
        }

        return grantedPermissions;
    }

    /**
     * Parse the Permission Request File and collect the permissions it requests into a fresh Permissions object.
     * @param inputstream the inputstream dealing with the permission request file/prf.
     * @return a boolean In case of problems parsing the PRF, return false so that caller can invalidate any partially
     *          supplied permissions found in the PRF
     */
    private boolean readPRF(final InputStream inputstream)
    {
        grantedPermissions = new Permissions();
        boolean pResult = false;

        try
        {

            // create a new XML parser
            final IXMLParser parser = new PRFXMLParser();
            // a dtd validator
            parser.setValidator(new NonValidator());
            // load the builder
            parser.setBuilder(this);
            // load the reader
            parser.setReader(new StdXMLReader(inputstream));
            // parse the document
            parser.parse();

            pResult = true;
        }
        catch (XMLException e)
        {
            Log.error(ENTNAME, e, "XMLException occurred: " + e.getMessage());
        }
        catch(IOException e)
        {
            Log.error(ENTNAME, e, "IOException : " + e.getMessage());
        }
        catch (ClassCastException e)
        {
            Log.error(ENTNAME, e, "ClassCastException occurred");
        }
        return pResult;
    }

    public void elementAttributesProcessed(final String name, final String nsPrefix, final String nsSystemId)
    {
        if (TAGNAME_PERMISSIONREQUESTFILE.equals(name)) 
        {
            final IXMLElement element = (IXMLElement) stack.peek();
            setIds(element.getAttribute("orgid", ""), element.getAttribute("appid", ""));
        }
    }

    public void startBuilding(final String systemId, final int lineNr)
    {
        stack = new Stack();
    }

    public void newProcessingInstruction(final String target, final Reader reader)
    {
        // intentionally left empty
    }

    public void startElement(final String name, final String nsPrefix, final String nsSystemId, final String systemID, final int lineNr)
    {
        if (TAGNAME_PERSISTENTFILECREDENTIAL.equals(name) || TAGNAME_BD_BINDINGUNITAREACREDENTIAL.equals(name))
        {
            if (!credential.isReset()) {
                Log.warning(ENTNAME, "Incomplete credential found: " + credential);
            }               
            credential.reset();
        }

        String fqname = name;
        if (null != nsPrefix)
        {
            fqname = new StringBuffer().append(nsPrefix).append(':').append(name).toString();
        }
        final IXMLElement element = prototype.createElement(fqname, nsSystemId, systemID, lineNr);
        if (!stack.empty())
        {
            ((IXMLElement) stack.peek()).addChild(element);
        }

        stack.push(element);
    }

    public void endElement(final String name, final String nsPrefix, final String nsSystemId)
    {
        final IXMLElement element = (IXMLElement) stack.pop();

        // assign permissions to the current element if it does not belong to the exception list
        if (!excludeTypes.contains(name))
        {
            assignPermissions(element);
        }
    }

    public void addAttribute(final String key, final String nsPrefix, final String nsSystemId, final String value, final String type) throws XMLParseException
    {
        String fqname = key;
        if (null != nsPrefix)
        {
            fqname = new StringBuffer().append(nsPrefix).append(':').append(key).toString();
        }

        final IXMLElement element = (IXMLElement) stack.peek();
        if (element.hasAttribute(fqname))
        {
            throw new XMLParseException(element.getSystemID(), element.getLineNr(), "Duplicate attribute: " + key);
        }
        if (null != nsPrefix)
        {
            element.setAttribute(fqname, nsSystemId, value);
        }
        else
        {
            element.setAttribute(fqname, value);
        }

    }

    public void addPCData(final Reader reader, final String systemID, final int lineNr)
    {
        int bufSize = 2048;
        int read = 0;
        StringBuffer pcdata = new StringBuffer(bufSize);
        char[] buf = new char[bufSize];

        while (true)
        {
            if (read >= bufSize)
            {
                bufSize *= 2;
                pcdata.ensureCapacity(bufSize);
            }

            final int len;
            try
            {
                len = reader.read(buf);
            }
            catch(IOException e)
            {
                break;
            }

            if (len < 0)
            {
                break;
            }

            pcdata.append(buf, 0, len);
            read += len;
        }

        ((IXMLElement) stack.peek()).setContent(pcdata.toString());
    }

    public Object getResult()
    {
        return null;
    }

    /**
     * Method to set the organization/applications ids from hexadecimal strings with the "0x" prefix
     * and lower case digits.
     * @param orgId organization id (String)
     * @param appId application id (String)
     */
    private void setIds(final String orgId, final String appId)
    {
        // try to get the organization id, check application data area pattern constraints
        try
        {
            if ((orgId.length() <= MAX_ORGID_LENGTH) && matchPattern(PATTERN_ID, orgId))
            {
                xmlOrgID = Long.decode(orgId).intValue();
            }
        }
        catch (NumberFormatException e)
        {
            Log.error(ENTNAME, "XML orgid incorrect : " + e.getMessage());
            // orgId keeps its previous value
        }
        // try to get the application id, check application data area pattern constraints
        try
        {
            if ((appId.length() <= MAX_APPID_LENGTH) && matchPattern(PATTERN_ID, appId))
            {
                xmlAppID = Integer.decode(appId).shortValue();
            }
        }
        catch (NumberFormatException e)
        {
            Log.error(ENTNAME, "XML appid incorrect : " + e.getMessage());
            // appId keeps its previous value
        }
    }

    /**
     * Parser that skips the DOCTYPE declaration instead of processing it.
     */
    static class PRFXMLParser extends StdXMLParser
    {
        protected void processDocType() throws XMLParseException, IOException
        {
            // discard the DOCTYPE element
            final IXMLReader xmlReader = super.getReader();
            int len = "OCTYPE".length();
            for (int i=0; i < len;)
            {
                int chr = xmlReader.read();
                if (chr == "OCTYPE".charAt(i))
                {
                    ++i;
                }
                else
                {
                    throw new XMLParseException(xmlReader.getSystemID(), xmlReader.getLineNr(), "Expected: <!DOCTYPE");
                }
            }

            String value="";
            int openAngle = 1;

            while (openAngle > 0)
            {
                char chr = (char) xmlReader.read();
                value += chr;

                switch (chr)
                {
                    case '<':
                        openAngle++;// skip sub dtd
                        break;
                    case '>':
                        openAngle--;// skip sub dtd
                }
            }
        }
    }
}
