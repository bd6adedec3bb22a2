/*
 * Player's stand-in (host): not part of the platform. Build-time generator of the host's JNI
 * library source (run by stubs/build.sh after the compile).
 */
package bdjhost;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes one C trampoline per native method of the compiled classes: it boxes the arguments, calls
 * bdjhost.Host.call and unboxes the result. Usage: JniGen CLASSES_DIR OUTPUT.c (the classes must be
 * on the class path; they are loaded without being initialised).
 */
public class JniGen {

    /** Per primitive descriptor letter: C type, box class, unboxing method. */
    private static final String PRIMS = "IJZFDBCS";
    private static final String[] CTYPE = {"jint", "jlong", "jboolean", "jfloat", "jdouble", "jbyte", "jchar", "jshort"};
    private static final String[] BOX = {"Integer", "Long", "Boolean", "Float", "Double", "Byte", "Character", "Short"};
    private static final String[] VALUE = {"intValue", "longValue", "booleanValue", "floatValue", "doubleValue",
                                           "byteValue", "charValue", "shortValue"};

    public static void main(String[] args) throws Exception {
        List names = new ArrayList();
        collect(new File(args[0]), "", names);
        Collections.sort(names);
        PrintWriter w = new PrintWriter(new FileWriter(args[1]));
        preamble(w);
        int count = 0;
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            Method[] ms;
            try {
                ms = Class.forName(name, false, JniGen.class.getClassLoader()).getDeclaredMethods();
            } catch (Throwable t) {
                System.err.println("JniGen: skipped " + name + ": " + t);
                continue;
            }
            List natives = new ArrayList();
            for (int j = 0; j < ms.length; j++) {
                if (Modifier.isNative(ms[j].getModifiers())) {
                    natives.add(ms[j].getName() + Host.descriptor(ms[j].getParameterTypes(), 0)
                            + Host.descriptor(ms[j].getReturnType()) + " " + (Modifier.isStatic(ms[j].getModifiers()) ? "s" : "i"));
                }
            }
            Collections.sort(natives);
            for (int j = 0; j < natives.size(); j++) {
                String n = (String) natives.get(j);
                String method = n.substring(0, n.indexOf('('));
                boolean overloaded = (j > 0 && ((String) natives.get(j - 1)).startsWith(method + "("))
                        || (j + 1 < natives.size() && ((String) natives.get(j + 1)).startsWith(method + "("));
                trampoline(w, name, method, n.substring(method.length(), n.length() - 2), n.endsWith("s"), overloaded);
                count++;
            }
        }
        w.close();
        System.out.println("JniGen: " + count + " natives written to " + args[1]);
    }

    private static void collect(File dir, String pkg, List names) {
        File[] fs = dir.listFiles();
        for (int i = 0; fs != null && i < fs.length; i++) {
            String n = fs[i].getName();
            if (fs[i].isDirectory()) {
                collect(fs[i], pkg + n + ".", names);
            } else if (n.endsWith(".class") && !n.equals("module-info.class")) {
                names.add(pkg + n.substring(0, n.length() - 6));
            }
        }
    }

    private static void trampoline(PrintWriter w, String cls, String method, String sig, boolean isStatic, boolean overloaded) {
        String params = sig.substring(1, sig.indexOf(')'));
        String ret = sig.substring(sig.indexOf(')') + 1);
        List types = new ArrayList();
        for (int i = 0; i < params.length(); i++) {
            int start = i;
            while (params.charAt(i) == '[') {
                i++;
            }
            if (params.charAt(i) == 'L') {
                i = params.indexOf(';', i);
            }
            types.add(params.substring(start, i + 1));
        }
        String jni = "Java_" + mangle(cls) + "_" + mangle(method) + (overloaded ? "__" + mangle(params) : "");
        StringBuffer b = new StringBuffer();
        b.append("JNIEXPORT ").append(ctype(ret)).append(" JNICALL ").append(jni).append("(JNIEnv *e, ")
         .append(isStatic ? "jclass c" : "jobject self");
        for (int i = 0; i < types.size(); i++) {
            b.append(", ").append(ctype((String) types.get(i))).append(" p").append(i);
        }
        b.append(") {\n    jobject a[").append(types.size() + 1).append("];\n    jvalue v;\n");
        for (int i = 0; i < types.size(); i++) {
            int k = PRIMS.indexOf((String) types.get(i));
            if (((String) types.get(i)).length() == 1 && k >= 0) {
                b.append("    v.").append(jvalueMember(k))
                 .append(" = p").append(i).append("; a[").append(i).append("] = bx(e, ").append(k).append(", v);\n");
            } else {
                b.append("    a[").append(i).append("] = p").append(i).append(";\n");
            }
        }
        b.append("    (void) v;\n    ");
        String call = "call(e, \"" + cls + "\", \"" + method + "\", \"" + sig + "\", "
                + (isStatic ? "NULL" : "self") + ", " + types.size() + ", a)";
        int k = PRIMS.indexOf(ret);
        if (ret.equals("V")) {
            b.append(call).append(";\n");
        } else if (ret.length() == 1 && k >= 0) {
            b.append("return un").append(ret).append("(e, ").append(call).append(");\n");
        } else {
            b.append("return ").append(call).append(";\n");
        }
        w.print(b.append("}\n\n").toString());
    }

    /** jvalue member of a primitive. */
    private static String jvalueMember(int k) {
        return String.valueOf(Character.toLowerCase(PRIMS.charAt(k)));
    }

    private static String ctype(String t) {
        int k = PRIMS.indexOf(t);
        if (t.equals("V")) {
            return "void";
        }
        return t.length() == 1 && k >= 0 ? CTYPE[k] : "jobject";
    }

    /** JNI name mangling. */
    static String mangle(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '.' || c == '/') {
                b.append('_');
            } else if (c == '_') {
                b.append("_1");
            } else if (c == ';') {
                b.append("_2");
            } else if (c == '[') {
                b.append("_3");
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                b.append(c);
            } else {
                String h = Integer.toHexString(c);
                b.append("_0").append("0000".substring(h.length())).append(h);
            }
        }
        return b.toString();
    }

    private static void preamble(PrintWriter w) {
        w.println("/* Player's stand-in (host): generated by bdjhost.JniGen; do not edit. */");
        w.println("#include <jni.h>");
        w.println("#include <stddef.h>");
        w.println();
        w.println("static jclass host, object, box[8];");
        w.println("static jmethodID callId, valueOf[8], value[8];");
        StringBuffer names = new StringBuffer();
        StringBuffer sigs = new StringBuffer();
        StringBuffer vals = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            names.append(i == 0 ? "" : ", ").append("\"java/lang/").append(BOX[i]).append('"');
            sigs.append(i == 0 ? "" : ", ").append("\"(").append(PRIMS.charAt(i)).append(")Ljava/lang/").append(BOX[i]).append(";\"");
            vals.append(i == 0 ? "" : ", ").append('"').append(VALUE[i]).append('"');
        }
        w.println("static const char *boxName[8] = {" + names + "};");
        w.println("static const char *boxSig[8] = {" + sigs + "};");
        w.println("static const char *valueName[8] = {" + vals + "};");
        w.println("static const char *prims = \"" + PRIMS + "\";");
        w.println();
        w.println("JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {");
        w.println("    JNIEnv *e;");
        w.println("    int i;");
        w.println("    char sig[4] = \"()X\";");
        w.println("    if ((*vm)->GetEnv(vm, (void **) &e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;");
        w.println("    host = (*e)->NewGlobalRef(e, (*e)->FindClass(e, \"bdjhost/Host\"));");
        w.println("    object = (*e)->NewGlobalRef(e, (*e)->FindClass(e, \"java/lang/Object\"));");
        w.println("    if (host == NULL || object == NULL) return JNI_ERR;");
        w.println("    callId = (*e)->GetStaticMethodID(e, host, \"call\", \"(Ljava/lang/String;Ljava/lang/String;"
                + "Ljava/lang/String;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;\");");
        w.println("    for (i = 0; i < 8; i++) {");
        w.println("        box[i] = (*e)->NewGlobalRef(e, (*e)->FindClass(e, boxName[i]));");
        w.println("        valueOf[i] = (*e)->GetStaticMethodID(e, box[i], \"valueOf\", boxSig[i]);");
        w.println("        sig[2] = prims[i];");
        w.println("        value[i] = (*e)->GetMethodID(e, box[i], valueName[i], sig);");
        w.println("    }");
        w.println("    (*e)->CallStaticVoidMethod(e, host, (*e)->GetStaticMethodID(e, host, \"start\", \"()V\"));");
        w.println("    return (*e)->ExceptionCheck(e) ? JNI_ERR : JNI_VERSION_1_6;");
        w.println("}");
        w.println();
        w.println("static jobject bx(JNIEnv *e, int k, jvalue v) {");
        w.println("    return (*e)->CallStaticObjectMethodA(e, box[k], valueOf[k], &v);");
        w.println("}");
        w.println();
        w.println("static jobject call(JNIEnv *e, const char *c, const char *m, const char *s, jobject self, int n, jobject *a) {");
        w.println("    int i;");
        w.println("    jobjectArray args;");
        w.println("    (*e)->EnsureLocalCapacity(e, n + 8);");
        w.println("    args = (*e)->NewObjectArray(e, n, object, NULL);");
        w.println("    for (i = 0; i < n; i++) (*e)->SetObjectArrayElement(e, args, i, a[i]);");
        w.println("    return (*e)->CallStaticObjectMethod(e, host, callId, (*e)->NewStringUTF(e, c),");
        w.println("        (*e)->NewStringUTF(e, m), (*e)->NewStringUTF(e, s), self, args);");
        w.println("}");
        w.println();
        w.println("/* A null result (also after an exception) gives 0. */");
        String[] callers = {"Int", "Long", "Boolean", "Float", "Double", "Byte", "Char", "Short"};
        for (int i = 0; i < 8; i++) {
            w.println("static " + CTYPE[i] + " un" + PRIMS.charAt(i) + "(JNIEnv *e, jobject r) { return r == NULL ? 0 : (*e)->Call"
                    + callers[i] + "Method(e, r, value[" + i + "]); }");
        }
        w.println();
    }
}
