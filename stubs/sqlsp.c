/*
 * Stand-in for the SQL server's native side: the JNI entry points of every native method in
 * ctree.sqlsp. Each passes the call on to ctree.sqlsp.HostNatives, which does the work over
 * HSQLDB. SQLAttach, SQLDetach, setDynamic and clearBaseCache do nothing, since the stand-in
 * keeps one session and no native cache.
 */
#include <jni.h>

static jclass host(JNIEnv *env)
{
    static jclass cls = NULL;
    if (cls == NULL)
        cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "ctree/sqlsp/HostNatives"));
    return cls;
}

/* Calls the static method name of HostNatives; kind names its return type as JNI does. */
#define PASS(kind, name, sig, ...) \
    (*env)->CallStatic##kind##Method(env, host(env), \
        (*env)->GetStaticMethodID(env, host(env), name, sig), __VA_ARGS__)

#define ENTRY(ret, cls, name) JNIEXPORT ret JNICALL Java_ctree_sqlsp_##cls##_##name
#define SQLDA_SIG "Lctree/sqlsp/SQLDA;"
#define JAVASQL_SIG "Lctree/sqlsp/JavaSQL;"
#define OBJECT_SIG "Ljava/lang/Object;"

#define LOGGING(cls) \
    ENTRY(void, cls, log)(JNIEnv *env, jobject self, jstring msg) \
    { PASS(Void, "log", "(Ljava/lang/String;)V", msg); } \
    ENTRY(void, cls, err)(JNIEnv *env, jobject self, jstring msg) \
    { PASS(Void, "err", "(Ljava/lang/String;)V", msg); }

LOGGING(DDMJavaCache)
LOGGING(DhSQLException)
LOGGING(DhSQLResultSet)
LOGGING(JavaSPloader)
LOGGING(JavaSQL)
LOGGING(SQLDA)

ENTRY(void, DDMJavaCache, clearBaseCache)(JNIEnv *env, jobject self) {}
ENTRY(void, JavaSQL, SQLAttach)(JNIEnv *env, jclass cls) {}
ENTRY(void, JavaSQL, SQLDetach)(JNIEnv *env, jclass cls) {}
ENTRY(void, JavaSQL, setDynamic)(JNIEnv *env, jobject self, jboolean isDynamic, jlong ssmHdl) {}

/* Statements */

ENTRY(void, JavaSQL, setSsmHdl)(JNIEnv *env, jobject self)
{ PASS(Void, "setSsmHdl", "(" JAVASQL_SIG ")V", self); }

ENTRY(void, JavaSQL, setStatement)(JNIEnv *env, jobject self, jstring stmt, jlong ssmHdl)
{ PASS(Void, "setStatement", "(Ljava/lang/String;J)V", stmt, ssmHdl); }

ENTRY(void, JavaSQL, prepare)(JNIEnv *env, jobject self, jlong ssmHdl)
{ PASS(Void, "prepare", "(J)V", ssmHdl); }

ENTRY(void, JavaSQL, describeParam)(JNIEnv *env, jobject self, jstring stmt, jboolean isDynamic, jobject da)
{ PASS(Void, "describeParam", "(Ljava/lang/String;Z" SQLDA_SIG ")V", stmt, isDynamic, da); }

ENTRY(void, JavaSQL, paramExecute)(JNIEnv *env, jobject self, jlong ssmHdl, jobject da)
{ PASS(Void, "paramExecute", "(J" SQLDA_SIG ")V", ssmHdl, da); }

ENTRY(jint, JavaSQL, rowCount)(JNIEnv *env, jobject self, jlong ssmHdl)
{ return PASS(Int, "rowCount", "(J)I", ssmHdl); }

ENTRY(jobject, JavaSQL, getNatParam)(JNIEnv *env, jobject self, jint param, jint type, jlong ssmHdl)
{ return PASS(Object, "getNatParam", "(IIJ)" OBJECT_SIG, param, type, ssmHdl); }

ENTRY(void, JavaSQL, paramOpen)(JNIEnv *env, jobject self, jlong ssmHdl, jobject da, jshort nVars)
{ PASS(Void, "paramOpen", "(" JAVASQL_SIG "J" SQLDA_SIG "S)V", self, ssmHdl, da, nVars); }

ENTRY(void, JavaSQL, fetch)(JNIEnv *env, jobject self, jlong ssmHdl)
{ PASS(Void, "fetch", "(J)V", ssmHdl); }

ENTRY(jboolean, JavaSQL, hasResultSet)(JNIEnv *env, jobject self, jlong ssmHdl)
{ return PASS(Boolean, "hasResultSet", "(J)Z", ssmHdl); }

ENTRY(jboolean, JavaSQL, wasNULL)(JNIEnv *env, jobject self, jlong ssmHdl, jboolean isOpen, jint index)
{ return PASS(Boolean, "wasNULL", "(JZI)Z", ssmHdl, isOpen, index); }

ENTRY(jobject, JavaSQL, getNatValue)(JNIEnv *env, jobject self, jlong ssmHdl, jint col, jint type)
{ return PASS(Object, "getNatValue", "(JII)" OBJECT_SIG, ssmHdl, col, type); }

ENTRY(jobject, JavaSQL, getNatLongValue)(JNIEnv *env, jobject self, jlong ssmHdl, jint col, jint offset, jint type)
{ return PASS(Object, "getNatLongValue", "(JIII)" OBJECT_SIG, ssmHdl, col, offset, type); }

ENTRY(void, JavaSQL, paramFetch)(JNIEnv *env, jobject self, jlong ssmHdl, jobject da)
{ PASS(Void, "paramFetch", "(J" SQLDA_SIG ")V", ssmHdl, da); }

ENTRY(void, JavaSQL, close)(JNIEnv *env, jobject self, jlong ssmHdl, jboolean isOpen)
{ PASS(Void, "close", "(" JAVASQL_SIG "JZ)V", self, ssmHdl, isOpen); }

ENTRY(void, JavaSQL, destroy)(JNIEnv *env, jobject self, jlong ssmHdl)
{ PASS(Void, "destroy", "(J)V", ssmHdl); }

/* Descriptors, the server's parameter areas */

ENTRY(void, SQLDA, fromC)(JNIEnv *env, jobject self, jlong h, jshortArray ivarptrs, jshortArray length,
                          jintArray precision, jshortArray scale, jshortArray hosttype)
{ PASS(Void, "fromC", "(" SQLDA_SIG "J)V", self, h); }

ENTRY(void, SQLDA, toC)(JNIEnv *env, jobject self, jlong h, jshortArray ivarptrs, jshortArray length,
                        jintArray precision, jshortArray scale, jshortArray hosttype, jshortArray paramTypes)
{ PASS(Void, "toC", "(" SQLDA_SIG "J)V", self, h); }

ENTRY(void, DhSQLResultSet, add_1to)(JNIEnv *env, jobject self, jlong h, jobject da)
{ PASS(Void, "add_to", "(J" SQLDA_SIG ")V", h, da); }
