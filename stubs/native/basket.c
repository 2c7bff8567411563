/*
 * Stand-in for the engine's native library "basket" (libbasket.so), which cannot be had.
 * Loaded by com.doodlemobile.basket.util.Util.EnsureJNI().
 * The maths, the matrix stack, the buffers and the tile objects are real; the draw calls
 * do nothing, as the renderer is a stand-in too. Matrices are 4x4 floats, column-major (as GL).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(cls, name) JNICALL Java_com_doodlemobile_basket_##cls##_##name

/* ---- math.MathUtil ---- */

JNIEXPORT jfloat FN(math_MathUtil, sin)(JNIEnv *e, jclass c, jfloat t) { return sinf(t); }
JNIEXPORT jfloat FN(math_MathUtil, cos)(JNIEnv *e, jclass c, jfloat t) { return cosf(t); }
JNIEXPORT jfloat FN(math_MathUtil, tan)(JNIEnv *e, jclass c, jfloat t) { return tanf(t); }
JNIEXPORT jfloat FN(math_MathUtil, asin)(JNIEnv *e, jclass c, jfloat u) { return asinf(u); }
JNIEXPORT jfloat FN(math_MathUtil, acos)(JNIEnv *e, jclass c, jfloat u) { return acosf(u); }
JNIEXPORT jfloat FN(math_MathUtil, atan)(JNIEnv *e, jclass c, jfloat u) { return atanf(u); }
JNIEXPORT jfloat FN(math_MathUtil, atan2)(JNIEnv *e, jclass c, jfloat v, jfloat u) { return atan2f(v, u); }
JNIEXPORT jfloat FN(math_MathUtil, sqrt)(JNIEnv *e, jclass c, jfloat u) { return sqrtf(u); }

/* ---- matrices ---- */

static void identity(float *m) {
	memset(m, 0, 16 * sizeof(float));
	m[0] = m[5] = m[10] = m[15] = 1.0f;
}

/* m = m * b */
static void postmul(float *m, const float *b) {
	float r[16];
	int i, j, k;
	for (j = 0; j < 4; j++)
		for (i = 0; i < 4; i++) {
			float s = 0;
			for (k = 0; k < 4; k++)
				s += m[k * 4 + i] * b[j * 4 + k];
			r[j * 4 + i] = s;
		}
	memcpy(m, r, sizeof(r));
}

JNIEXPORT jlong FN(math_Matrix, nativeCreate)(JNIEnv *e, jclass c) {
	float *m = malloc(16 * sizeof(float));
	identity(m);
	return (jlong)(intptr_t)m;
}

JNIEXPORT void FN(math_Matrix, nativeloadquat)(JNIEnv *e, jclass c, jlong p, jfloat w, jfloat x, jfloat y, jfloat z) {
	float *m = (float *)(intptr_t)p;
	identity(m);
	m[0] = 1 - 2 * (y * y + z * z);
	m[1] = 2 * (x * y + w * z);
	m[2] = 2 * (x * z - w * y);
	m[4] = 2 * (x * y - w * z);
	m[5] = 1 - 2 * (x * x + z * z);
	m[6] = 2 * (y * z + w * x);
	m[8] = 2 * (x * z + w * y);
	m[9] = 2 * (y * z - w * x);
	m[10] = 1 - 2 * (x * x + y * y);
}

/* ---- math.MatrixStack: a stack of matrices; the top is m[top] ---- */

#define STACK_DEPTH 64

typedef struct {
	int top;
	float m[STACK_DEPTH][16];
} MatrixStack;

JNIEXPORT jlong FN(math_MatrixStack, nativeCreate)(JNIEnv *e, jclass c) {
	MatrixStack *s = malloc(sizeof(MatrixStack));
	s->top = 0;
	identity(s->m[0]);
	return (jlong)(intptr_t)s;
}

JNIEXPORT void FN(math_MatrixStack, nativePush)(JNIEnv *e, jclass c, jlong p) {
	MatrixStack *s = (MatrixStack *)(intptr_t)p;
	if (s->top + 1 < STACK_DEPTH) {
		memcpy(s->m[s->top + 1], s->m[s->top], 16 * sizeof(float));
		s->top++;
	}
}

JNIEXPORT void FN(math_MatrixStack, nativePop)(JNIEnv *e, jclass c, jlong p) {
	MatrixStack *s = (MatrixStack *)(intptr_t)p;
	if (s->top > 0)
		s->top--;
}

JNIEXPORT void FN(math_MatrixStack, nativeTranslate)(JNIEnv *e, jclass c, jlong p, jfloat x, jfloat y) {
	MatrixStack *s = (MatrixStack *)(intptr_t)p;
	float t[16];
	identity(t);
	t[12] = x;
	t[13] = y;
	postmul(s->m[s->top], t);
}

JNIEXPORT void FN(math_MatrixStack, nativeRotate)(JNIEnv *e, jclass c, jlong p, jfloat a) {
	MatrixStack *s = (MatrixStack *)(intptr_t)p;
	float r[16];
	identity(r);
	r[0] = r[5] = cosf(a);
	r[1] = sinf(a);
	r[4] = -r[1];
	postmul(s->m[s->top], r);
}

JNIEXPORT void FN(math_MatrixStack, nativeScale)(JNIEnv *e, jclass c, jlong p, jfloat sx, jfloat sy) {
	MatrixStack *s = (MatrixStack *)(intptr_t)p;
	float r[16];
	identity(r);
	r[0] = sx;
	r[5] = sy;
	postmul(s->m[s->top], r);
}

/* a w x h box centred on (x, y) onto -1..1, y pointing down */
JNIEXPORT void FN(math_MatrixStack, nativeOrtho2d)(JNIEnv *e, jclass c, jlong p, jfloat x, jfloat y, jfloat w, jfloat h) {
	MatrixStack *s = (MatrixStack *)(intptr_t)p;
	float *m = s->m[s->top];
	identity(m);
	m[0] = 2 / w;
	m[5] = -2 / h;
	m[12] = -2 * x / w;
	m[13] = 2 * y / h;
}

/* ---- opengl.NativeBuffer ---- */

JNIEXPORT jlong FN(opengl_NativeBuffer, nativeAddress)(JNIEnv *e, jclass c, jobject buffer) {
	return (jlong)(intptr_t)(*e)->GetDirectBufferAddress(e, buffer);
}

/* ---- util.Util: draw calls ---- */

JNIEXPORT void FN(util_Util, nativeRenderRect)(JNIEnv *e, jclass c, jlong ms, jfloat l, jfloat t, jfloat r,
		jfloat b, jfloat red, jfloat green, jfloat blue, jfloat alpha) {
}

JNIEXPORT void FN(util_Util, nativeRenderRect1)(JNIEnv *e, jclass c, jlong ms, jint tex, jfloat red, jfloat green,
		jfloat blue, jfloat alpha, jfloat x, jfloat y, jfloat w, jfloat h, jfloat u, jfloat v, jfloat uw, jfloat vh) {
}

JNIEXPORT void FN(util_Util, nativeRenderRects)(JNIEnv *e, jclass c, jlong ms, jlong vtx, jlong uv, jint tex,
		jint count, jfloat red, jfloat green, jfloat blue, jfloat alpha) {
}

JNIEXPORT void FN(util_Util, nativeRenderPolygon)(JNIEnv *e, jclass c, jlong ms, jlong vtx, jint count, jfloat red,
		jfloat green, jfloat blue, jfloat alpha, jfloat lineWidth) {
}

JNIEXPORT void FN(util_Util, nativeRenderVertices)(JNIEnv *e, jclass c, jint mode, jlong ms, jlong vtx,
		jfloat lineWidth, jint count, jfloat red, jfloat green, jfloat blue, jfloat alpha) {
}

/* ---- game2d.TileLayer: one page of cells, built into quads (8 vertex and 8 texcoord floats each) ---- */

typedef struct {
	int count;
	float *vertices;
	float *texcoords;
} TilePage;

static void quad(float *q, float l, float t, float w, float h) {
	q[0] = l; q[1] = t; q[2] = l + w; q[3] = t;
	q[4] = l; q[5] = t + h; q[6] = l + w; q[7] = t + h;
}

JNIEXPORT jlong FN(game2d_TileLayer, createNativeObject)(JNIEnv *e, jclass c, jfloat ttw, jfloat tth, jint columns,
		jint rows, jint tileW, jint tileH, jint pageW, jint pageH, jintArray cells) {
	int n = pageW * pageH, i;
	jint *d = (*e)->GetIntArrayElements(e, cells, NULL);
	TilePage *p = malloc(sizeof(TilePage));
	p->count = 0;
	p->vertices = malloc(n * 8 * sizeof(float));
	p->texcoords = malloc(n * 8 * sizeof(float));
	for (i = 0; i < n; i++) {
		int t = d[i];
		if (t < 0)
			continue;
		quad(p->vertices + p->count * 8, (i % pageW) * tileW, (i / pageW) * tileH, tileW, tileH);
		quad(p->texcoords + p->count * 8, (t % columns) * ttw, (t / columns) * tth, ttw, tth);
		p->count++;
	}
	(*e)->ReleaseIntArrayElements(e, cells, d, JNI_ABORT);
	return (jlong)(intptr_t)p;
}

JNIEXPORT void FN(game2d_TileLayer, releaseNativeObject)(JNIEnv *e, jclass c, jlong obj) {
	TilePage *p = (TilePage *)(intptr_t)obj;
	free(p->vertices);
	free(p->texcoords);
	free(p);
}

JNIEXPORT void FN(game2d_TileLayer, nativeRender)(JNIEnv *e, jclass c, jlong obj, jint tex, jlong ms) {
}

JNIEXPORT void FN(game2d_TileLayer, preparehwresource)(JNIEnv *e, jclass c, jlong obj) {
}

JNIEXPORT void FN(game2d_TileLayer, ondevicelost)(JNIEnv *e, jclass c, jlong obj) {
}

/* ---- graphics.TileAnimation: c*r frames, each a texcoord rect and a vertex rect ---- */

typedef struct {
	int frames;
	float *texcoords; /* u, v, uw, vh */
	float *vertices;  /* x, y, w, h */
} TileAnimation;

JNIEXPORT jlong FN(graphics_TileAnimation, createNativeObject)(JNIEnv *e, jclass c, jfloat tu, jfloat tv, jint cols,
		jint rows) {
	int i;
	TileAnimation *a = malloc(sizeof(TileAnimation));
	a->frames = cols * rows;
	a->texcoords = malloc(a->frames * 4 * sizeof(float));
	a->vertices = calloc(a->frames * 4, sizeof(float));
	for (i = 0; i < a->frames; i++) {
		a->texcoords[i * 4] = (i % cols) * tu;
		a->texcoords[i * 4 + 1] = (i / cols) * tv;
		a->texcoords[i * 4 + 2] = tu;
		a->texcoords[i * 4 + 3] = tv;
	}
	return (jlong)(intptr_t)a;
}

static void set4(TileAnimation *a, float *to, int frame, float x, float y, float w, float h) {
	if (frame < 0 || frame >= a->frames)
		return;
	to += frame * 4;
	to[0] = x; to[1] = y; to[2] = w; to[3] = h;
}

JNIEXPORT void FN(graphics_TileAnimation, setTileTexcoord)(JNIEnv *e, jclass c, jlong p, jint frame, jfloat u,
		jfloat v, jfloat uw, jfloat vh) {
	TileAnimation *a = (TileAnimation *)(intptr_t)p;
	set4(a, a->texcoords, frame, u, v, uw, vh);
}

JNIEXPORT void FN(graphics_TileAnimation, setTileVertices)(JNIEnv *e, jclass c, jlong p, jint frame, jfloat x,
		jfloat y, jfloat w, jfloat h) {
	TileAnimation *a = (TileAnimation *)(intptr_t)p;
	set4(a, a->vertices, frame, x, y, w, h);
}

JNIEXPORT void FN(graphics_TileAnimation, callrender1)(JNIEnv *e, jclass c, jlong p, jlong ms, jint tex, jint frame,
		jfloat r, jfloat g, jfloat b, jfloat alpha) {
}
