/*
 * Stand-in for the device's decoder and its native library libpm_decodeapi,
 * which ScannerService drives through its Decode... native methods.
 *
 * Settings are kept in memory: each Set... stores and the matching Get...
 * answers what was stored; values never set, and all after
 * DecodeSetDefaultAll, are the defaults below. The label in front of the
 * imager is the Java system property pm_decodeapi.label: DecodeSetTriggerOn(1)
 * reads it on a decoder thread of its own and calls back
 * ScannerService.scanResultCallback from there. Images are grey pixels that
 * the stand-in computes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define FN(name) JNICALL Java_device_scanner_ScannerService_##name

/* Whole-decoder int settings with a DecodeSet.../DecodeGet... pair: name and default */
#define INT_SETTINGS(X) \
	X(ResultType, 0) X(ResultSymIdEnable, 0) \
	X(ResultAimIdEnable, 0) X(GroupSeparator, 0) X(PrefixEnable, 0) \
	X(PostfixEnable, 0) X(Terminator, 0) X(TriggerMode, 0) \
	X(TriggerInterval, 0) X(TriggerEnable, 1) X(TriggerTimeout, 5000) \
	X(LedEnable, 1) X(BeepEnable, 1) X(VibratorEnable, 0) \
	X(VibratorSuccessInterval, 100) X(VibratorFailInterval, 100) \
	X(ClockMode24Mhz, 0) X(ScanImageMode, 0) X(CenterWindowEnable, 0) \
	X(DecodeMode, 0) X(DecodeDelay, 0) X(AimOn, 1) \
	X(IllumOn, 1) X(Inverse1DMode, 0) X(LinearSecurityLevel, 1) \
	X(BidirectionalMode, 0) X(PowerSaveMode, 0) X(PowerSaveTimeOut, 0) \
	X(ImagerPower, 1) X(MultipleConfirm, 0) X(ScanAngle, 0) \
	X(AdaptiveScanningMode, 0) X(AimerEnable, 1) X(AimerTimeOut, 0) \
	X(SameReadDataValidation, 0) X(CenterWindowTolerance, 0) \
	X(DefaultEnable, 1)
/* Int settings whose setter or getter has another form */
#define OTHER_INTS(X) X(DecodeEnable, 1) X(LightMode, 3)
/* Per-symbology settings: name and default */
#define SYM_SETTINGS(X) X(Enable, 1) X(Min, 1) X(Max, 80) X(Redundancy, 0)
#define OTHER_SYMS(X) X(SymId, 0)
/* String settings */
#define STR_SETTINGS(X) X(Prefix) X(Postfix) X(BeepSuccessFile) X(BeepFailFile)

#define SLOT(name, ...) S_##name,
enum { INT_SETTINGS(SLOT) OTHER_INTS(SLOT) INT_COUNT };
enum { SYM_SETTINGS(SLOT) OTHER_SYMS(SLOT) SYM_COUNT };
enum { STR_SETTINGS(SLOT) STR_COUNT };
#define DEFAULT(name, value) value,
static const jint int_defaults[INT_COUNT] = { INT_SETTINGS(DEFAULT) OTHER_INTS(DEFAULT) };
static const jint sym_defaults[SYM_COUNT] = { SYM_SETTINGS(DEFAULT) OTHER_SYMS(DEFAULT) };

#define SYMS 0x46 /* ScannerService.SymbologyID.DCD_SYM_LAST + 1 */
#define LOCAL_PROPS 2
#define SYM_OK(id) ((id) >= 0 && (id) < SYMS)
#define PROP_OK(id, idx) (SYM_OK(id) && (idx) >= 0 && (idx) < LOCAL_PROPS)

static jint ints[INT_COUNT];
static jint syms[SYMS][SYM_COUNT];
static jint local_props[SYMS][LOCAL_PROPS];
static char strs[STR_COUNT][256];
static jint suspended;

static JavaVM *vm;
static jclass service;
static jmethodID result_callback;
static pthread_mutex_t result_lock = PTHREAD_MUTEX_INITIALIZER;
static char result[4096];
static jsize result_length;

#define CAPTURE_WIDTH 320
#define CAPTURE_HEIGHT 240
#define STREAM_WIDTH 160
#define STREAM_HEIGHT 120
static jint stream_started;
static jint stream_frame;

#define INT_PAIR(name, value) \
	JNIEXPORT void FN(DecodeSet##name)(JNIEnv *env, jobject self, jint v) { ints[S_##name] = v; } \
	JNIEXPORT jint FN(DecodeGet##name)(JNIEnv *env, jobject self) { return ints[S_##name]; }
#define SYM_PAIR(name, value) \
	JNIEXPORT void FN(DecodeSymSet##name)(JNIEnv *env, jobject self, jint id, jint v) \
	{ if (SYM_OK(id)) syms[id][S_##name] = v; } \
	JNIEXPORT jint FN(DecodeSymGet##name)(JNIEnv *env, jobject self, jint id) \
	{ return SYM_OK(id) ? syms[id][S_##name] : 0; }
#define STR_PAIR(name) \
	JNIEXPORT void FN(DecodeSet##name)(JNIEnv *env, jobject self, jstring v) { \
		const char *text = v ? (*env)->GetStringUTFChars(env, v, NULL) : NULL; \
		snprintf(strs[S_##name], sizeof strs[0], "%s", text ? text : ""); \
		if (text) (*env)->ReleaseStringUTFChars(env, v, text); \
	} \
	JNIEXPORT jstring FN(DecodeGet##name)(JNIEnv *env, jobject self) \
	{ return (*env)->NewStringUTF(env, strs[S_##name]); }

INT_SETTINGS(INT_PAIR)
SYM_SETTINGS(SYM_PAIR)
STR_SETTINGS(STR_PAIR)

JNIEXPORT void FN(DecodeSetDefaultAll)(JNIEnv *env, jobject self)
{
	int id, name;
	memcpy(ints, int_defaults, sizeof ints);
	for (id = 0; id < SYMS; id++) {
		memcpy(syms[id], sym_defaults, sizeof sym_defaults);
		memset(local_props[id], 0, sizeof local_props[id]);
	}
	for (name = 0; name < STR_COUNT; name++)
		strs[name][0] = '\0';
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	JNIEnv *env;
	vm = jvm;
	(*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
	service = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "device/scanner/ScannerService"));
	result_callback = (*env)->GetStaticMethodID(env, service, "scanResultCallback", "(Z)V");
	Java_device_scanner_ScannerService_DecodeSetDefaultAll(env, NULL);
	return JNI_VERSION_1_6;
}

JNIEXPORT jboolean FN(DecodeSetDecodeEnable)(JNIEnv *env, jobject self, jint v)
{
	ints[S_DecodeEnable] = v;
	return JNI_TRUE;
}

JNIEXPORT jint FN(DecodeGetDecodeEnable)(JNIEnv *env, jobject self) { return ints[S_DecodeEnable]; }
JNIEXPORT void FN(DecodeImageSetLightMode)(JNIEnv *env, jobject self, jint v) { ints[S_LightMode] = v; }
JNIEXPORT jint FN(DecodeImageGetLightMode)(JNIEnv *env, jobject self) { return ints[S_LightMode]; }
JNIEXPORT void FN(DecodeSymSetSymId)(JNIEnv *env, jobject self, jint id, jchar v) { if (SYM_OK(id)) syms[id][S_SymId] = v; }
JNIEXPORT jchar FN(DecodeSymGetSymId)(JNIEnv *env, jobject self, jint id) { return SYM_OK(id) ? (jchar)syms[id][S_SymId] : 0; }

JNIEXPORT void FN(DecodeSymSetLocalPropEnable)(JNIEnv *env, jobject self, jint id, jint idx, jint v)
{
	if (PROP_OK(id, idx))
		local_props[id][idx] = v;
}

JNIEXPORT jint FN(DecodeSymGetLocalPropEnable)(JNIEnv *env, jobject self, jint id, jint idx)
{
	return PROP_OK(id, idx) ? local_props[id][idx] : 0;
}

JNIEXPORT jint FN(DecodeSymGetLocalPropCount)(JNIEnv *env, jobject self, jint id) { return SYM_OK(id) ? LOCAL_PROPS : 0; }

JNIEXPORT jstring FN(DecodeSymGetLocalPropName)(JNIEnv *env, jobject self, jint id, jint idx)
{
	char name[32];
	if (!PROP_OK(id, idx))
		return NULL;
	snprintf(name, sizeof name, "Property %d", idx);
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jstring FN(DecodeSymGetName)(JNIEnv *env, jobject self, jint id)
{
	char name[32];
	if (!SYM_OK(id))
		return NULL;
	snprintf(name, sizeof name, "Symbology 0x%02X", id);
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jint FN(DecodeSymGetMinMaxEnable)(JNIEnv *env, jobject self, jint id) { return SYM_OK(id); }
JNIEXPORT jint FN(DecodeSymGetDefaultMin)(JNIEnv *env, jobject self, jint id) { return sym_defaults[S_Min]; }
JNIEXPORT jint FN(DecodeSymGetDefaultMax)(JNIEnv *env, jobject self, jint id) { return sym_defaults[S_Max]; }
JNIEXPORT jint FN(DecodeSymGetRangeMin)(JNIEnv *env, jobject self, jint id) { return 0; }
JNIEXPORT jint FN(DecodeSymGetRangeMax)(JNIEnv *env, jobject self, jint id) { return 255; }

/* The stand-in's own identity */
JNIEXPORT void FN(DecodeAPIInit)(JNIEnv *env, jobject self) { }
JNIEXPORT void FN(DecodeAPIDeinit)(JNIEnv *env, jobject self) { }
JNIEXPORT void FN(DecodeOemInit)(JNIEnv *env, jobject self) { }
JNIEXPORT void FN(DecodeSetResultTarget)(JNIEnv *env, jobject self) { }
JNIEXPORT jint FN(DecodeAPIGetVersion)(JNIEnv *env, jobject self) { return 1; }
JNIEXPORT jint FN(DecodeGetModuleType)(JNIEnv *env, jobject self) { return -1; }
JNIEXPORT jstring FN(DecodeGetModuleName)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, "pm_decodeapi stand-in"); }
JNIEXPORT jstring FN(DecodeGetModuleVersion)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, "1.0"); }
JNIEXPORT jstring FN(DecodeGetAPIVersion)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, "1.0"); }
JNIEXPORT jstring FN(DecodeGetDriverVersion)(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, "1.0"); }
JNIEXPORT jint FN(DecodeGetSupport2D)(JNIEnv *env, jobject self) { return 1; }
JNIEXPORT jboolean FN(DetectScanner)(JNIEnv *env, jobject self) { return JNI_TRUE; }
JNIEXPORT jint FN(DecodeGetLastError)(JNIEnv *env, jobject self) { return 0; }

/* Exposure settings, OCR templates and the engine configuration carry no fields */
JNIEXPORT void FN(DecodeSetExposureSettings)(JNIEnv *env, jobject self, jobject settings) { }
JNIEXPORT void FN(DecodeGetExposureSettings)(JNIEnv *env, jobject self, jobject settings) { }
JNIEXPORT void FN(DecodeSetOCRTemplates)(JNIEnv *env, jobject self, jobject templates) { }
JNIEXPORT void FN(DecodeGetOCRTemplates)(JNIEnv *env, jobject self, jobject templates) { }
JNIEXPORT void FN(DecodeGetEngineConfig)(JNIEnv *env, jobject self, jobject config) { }

JNIEXPORT jint FN(DecodeSwitchPower)(JNIEnv *env, jobject self, jint isSuspend)
{
	suspended = isSuspend;
	return 0;
}

/* A read: the label in front of the imager, with prefix, postfix and terminator */
static void *decode_label(void *unused)
{
	static const char *terminators[] = { "", "\r\n", " ", "\t", "\t\n", "\n" };
	JNIEnv *env;
	jclass system;
	jstring label;
	const char *text;
	jboolean ok = JNI_FALSE;
	jint terminator = ints[S_Terminator];

	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	system = (*env)->FindClass(env, "java/lang/System");
	label = (*env)->CallStaticObjectMethod(env, system,
			(*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
			(*env)->NewStringUTF(env, "pm_decodeapi.label"));
	if (label) {
		text = (*env)->GetStringUTFChars(env, label, NULL);
		if (*text) {
			pthread_mutex_lock(&result_lock);
			snprintf(result, sizeof result, "%s%s%s%s",
					ints[S_PrefixEnable] ? strs[S_Prefix] : "", text,
					ints[S_PostfixEnable] ? strs[S_Postfix] : "",
					terminator >= 0 && terminator <= 5 ? terminators[terminator] : "");
			result_length = strlen(result);
			pthread_mutex_unlock(&result_lock);
			ok = JNI_TRUE;
		}
		(*env)->ReleaseStringUTFChars(env, label, text);
	}
	(*env)->CallStaticVoidMethod(env, service, result_callback, ok);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT void FN(DecodeSetTriggerOn)(JNIEnv *env, jobject self, jint triggerOn)
{
	pthread_t decoder;
	if (triggerOn && ints[S_DecodeEnable] && !suspended
			&& pthread_create(&decoder, NULL, decode_label, NULL) == 0)
		pthread_detach(decoder);
}

JNIEXPORT void FN(DecodeGetResult)(JNIEnv *env, jclass type, jobject decodeResult)
{
	jbyteArray bytes;
	pthread_mutex_lock(&result_lock);
	bytes = (*env)->NewByteArray(env, result_length);
	(*env)->SetByteArrayRegion(env, bytes, 0, result_length, (const jbyte *)result);
	pthread_mutex_unlock(&result_lock);
	(*env)->SetObjectField(env, decodeResult,
			(*env)->GetFieldID(env, (*env)->GetObjectClass(env, decodeResult), "decodeBytesValue", "[B"),
			bytes);
}

/* Images: a grey gradient of width x height pixels, shifted by frame */
static jint fill_image(JNIEnv *env, jbyteArray data, jint width, jint height, jint frame)
{
	jint size = width * height, length = (*env)->GetArrayLength(env, data), i;
	jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
	if (size > length)
		size = length;
	for (i = 0; i < size; i++)
		pixels[i] = (jbyte)(i % width + i / width + frame);
	(*env)->ReleaseByteArrayElements(env, data, pixels, 0);
	return size;
}

JNIEXPORT jint FN(DecodeImageCapture)(JNIEnv *env, jobject self, jbyteArray data)
{
	return fill_image(env, data, CAPTURE_WIDTH, CAPTURE_HEIGHT, 0);
}

JNIEXPORT jint FN(DecodeImageCaptureGetWidth)(JNIEnv *env, jobject self) { return CAPTURE_WIDTH; }
JNIEXPORT jint FN(DecodeImageCaptureGetHeight)(JNIEnv *env, jobject self) { return CAPTURE_HEIGHT; }
JNIEXPORT void FN(DecodeImageStreamInit)(JNIEnv *env, jobject self) { stream_started = 0; stream_frame = 0; }
JNIEXPORT void FN(DecodeImageStreamStart)(JNIEnv *env, jobject self) { stream_started = 1; }
JNIEXPORT void FN(DecodeImageStreamStop)(JNIEnv *env, jobject self) { stream_started = 0; }
JNIEXPORT jint FN(DecodeImageStreamGetWidth)(JNIEnv *env, jobject self) { return STREAM_WIDTH; }
JNIEXPORT jint FN(DecodeImageStreamGetHeight)(JNIEnv *env, jobject self) { return STREAM_HEIGHT; }

JNIEXPORT jint FN(DecodeImageStreamRead)(JNIEnv *env, jobject self, jbyteArray data)
{
	return stream_started ? fill_image(env, data, STREAM_WIDTH, STREAM_HEIGHT, stream_frame++) : 0;
}
