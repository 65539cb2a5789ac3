/*
 * Draws a six-sided prism that flies toward the viewer over a line grid floor and ceiling, with
 * the digits of a random answer string textured on its side faces. setup picks the answer, the
 * flight curve and the speeds, and resets phase to 0. onSurfaceCreated builds every vertex, index
 * and texture buffer the frames read, and onSurfaceChanged sets the projection. onDrawFrame first
 * runs eight countdown frames (phases 0 to 7) that blink an outline and beep, calling readyEnd on
 * the last of them. It then advances dist each frame and calls playEnd once dist passes 2.4. data,
 * and rendererCallback while isPlaying is true, must be set before frames run.
 */
package org.talberio.kineticvisualacuity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 周期処理を担当（スレッド）
 */
public class MyRenderer implements GLSurfaceView.Renderer {

    /**
     * Ten digit images plus the face image at index 10, used for faces with no digit; texids and
     * the drawable list in setupTextures are both sized by this.
     */
    private static final int NUMBER_OF_TEXTURES = 11; // 0～10
    /**
     * Far clipping plane passed to glFrustumf, whose near plane is 10; geometry whose eye-space
     * depth falls outside 10 to 150 is not drawn.
     */
    private static final float DEPTH_LIMIT = 150.0f; // 描画可能な深度範囲（はみ出した場合の表示なし）

    // SoundPool（再生関連）
    private final SoundPool soundPool;
    /**
     * Sound IDs returned by SoundPool.load, played only during the countdown phases.
     */
    private final int soundPi;
    private final int soundPoon;
    private final int soundTick;

    /**
     * Must be non-null whenever isPlaying is true, since onDrawFrame calls readyEnd and playEnd on
     * it without a check.
     */
    public RendererCallback rendererCallback = null;
    /**
     * Read on every countdown frame for the sound switch, so it must be set before the first frame
     * is drawn.
     */
    public Data data;
    public float timeForWait;
    /**
     * Set true by setup and false by onDrawFrame when the flight ends; it gates the sounds,
     * readyEnd and the single playEnd call.
     */
    public boolean isPlaying = false;
    /**
     * 3, 4 or 5 for difficulties 0 to 4; only that many leading faces show digits.
     */
    public int numberOfDigits;
    /**
     * Zero-padded random answer whose characters are laid onto the faces in order, e.g. "0427" for
     * four digits.
     */
    public String stringCorrectAnswer;
    public float animationInterval;
    /**
     * Flight progress starting at 0 and raised by deltaDist on each flight frame; the x, y and z
     * curves and the grid offset are all computed from it.
     */
    private float dist;
    /**
     * Spin about the vertical axis in degrees, raised by deltaAngle on each flight frame.
     */
    private float angle;
    private float deltaAngle;
    private float deltaDist;
    private final Context context;
    /**
     * Phases 0 to 7 are countdown frames and 8 onward are flight frames; odd countdown phases draw
     * the outline and may beep.
     */
    private int phase;

    // 各辺頂点データ（底面・上面）
    private float[] squareVertices;
    /**
     * Six side faces of four vertices each, in triangle-strip order: bottom pair, then top pair.
     * Face t occupies vertices 4t to 4t+3, and y is 0 at the bottom and 1 at the top. These values
     * are scaled into squareVertices before use.
     */
    private final float[] squareVerticesOriginal = {
            -0.5f, 0, -0.707107f, // 0
            0.5f, 0, -0.707107f, // 0
            -0.5f, 1, -0.707107f, // 0
            0.5f, 1, -0.707107f, // 0
            0.5f, 0, -0.707107f, // 1
            1, 0, 0, // 1
            0.5f, 1, -0.707107f, // 1
            1, 1, 0, // 1
            1, 0, 0, // 2
            0.5f, 0, 0.707107f, // 2
            1, 1, 0, // 2
            0.5f, 1, 0.707107f, // 2
            0.5f, 0, 0.707107f, // 3
            -0.5f, 0, 0.707107f, // 3
            0.5f, 1, 0.707107f, // 3
            -0.5f, 1, 0.707107f, // 3
            -0.5f, 0, 0.707107f, // 4
            -1, 0, 0, // 4
            -0.5f, 1, 0.707107f, // 4
            -1, 1, 0, // 4
            -1, 0, 0, // 5
            -0.5f, 0, -0.707107f, // 5
            -1, 1, 0, // 5
            -0.5f, 1, -0.707107f, // 5
    };
    // 底面用
    private final short indicesHexagonDown[] = {
            0, 4, 8, 12, 16, 20
    };
    // 上面用
    private final short indicesHexagonUp[] = {
            2, 6, 10, 14, 18, 22
    };
    // ワイヤーフレーム用（底面＋上面＝Line）
    private final short indicesLine[] = {
            0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22
    };
    // テクスチャーの座標
    private final float[] texCoords = {
            1, 1, 0, 1, 1, 0, 0, 0,
            1, 1, 0, 1, 1, 0, 0, 0,
            1, 1, 0, 1, 1, 0, 0, 0,
            1, 1, 0, 1, 1, 0, 0, 0,
            1, 1, 0, 1, 1, 0, 0, 0,
            1, 1, 0, 1, 1, 0, 0, 0,
    };
    // 背景（1面）
    private float[] backgroundVertices;
    /**
     * Texture slot per face: digits 0 to 9 taken from stringCorrectAnswer, or 10 for faces past
     * numberOfDigits.
     */
    private final int number[] = new int[6]; // 面番号（0～10）
    private final Random random = new Random();
    /**
     * GL texture names from glGenTextures, indexed so that texids[d] holds the image for face
     * number d.
     */
    private final int texids[] = new int[NUMBER_OF_TEXTURES]; // 0～9, Null
    /**
     * Coefficients of the quadratic flight curves x = xA·d² + xB·d + xC, and likewise for y and z,
     * where d is dist; setup chooses them by number[0] % 6.
     */
    private float xA, xB, xC;
    private float yA, yB, yC;
    private float zA, zB, zC;
    /**
     * Direct, native-order copies of the arrays above, built in onSurfaceCreated; GL reads vertex
     * data from these buffers, not from the Java arrays.
     */
    private FloatBuffer floatBufferSquareVertices;
    private ShortBuffer shortBufferIndicesHexagonDown;
    private ShortBuffer shortBufferIndicesHexagonUp;
    private ShortBuffer shortBufferIndicesLine;
    private FloatBuffer floatBufferTexCoords;
    // 背景
    private FloatBuffer floatBufferBackgroundTop;
    private FloatBuffer floatBufferBackgroundBottom;


    /**
     * コンストラクター
     *
     * @param context コンテキスト
     */
    public MyRenderer(Context context) {
        this.context = context;
        // SoundPool（再生関連）
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most two sounds play at once; when both streams are busy, a play with a higher
        // priority value can displace a lower one, and the final tone uses priority 2.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(2)
                .build();
        // load returns an ID at once while decoding continues in the background.
        soundPi = soundPool.load(context, R.raw.pi2, 1);
        soundPoon = soundPool.load(context, R.raw.poon2, 1);
        soundTick = soundPool.load(context, R.raw.tick2, 1);
    }

    /**
     * Frees the sound pool once the hosting activity is destroyed.
     */
    public void release() {
        soundPool.release();
    }


    /**
     * 始状態の描画
     *
     * @param gl GL10
     */
    private void onDrawFrameReady(GL10 gl) {
        // At most one sound per frame, only in odd phases: soundPi at 1, soundTick at 3 and 5,
        // soundPoon at 7. Each plays only when the sound switch is on and a run is active.
        if (data.isSoundSW()) {
            if (isPlaying) {
                if (phase == 1) {
                    // ピー
                    soundPool.play(soundPi, 1.0f, 1.0f, 0, 0, 1.0f);
                } else if (phase == 3 || phase == 5) {
                    // ピー（小）
                    soundPool.play(soundTick, 1.0f, 1.0f, 1, 0, 1.0f);
                } else if (phase == 7) {
                    // ポーン
                    soundPool.play(soundPoon, 1.0f, 1.0f, 2, 0, 1.0f);
                }
            }
        }
        // Same clear colour and grid colour as the flight frames use.
        GLES11.glClearColor(0.05f, 0.05f, 0.17f, 1);
        GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT | GLES11.GL_DEPTH_BUFFER_BIT);
        GLES11.glColor4f(0.1f, 0.2f, 0.2f, 1);
        // ----------
        // 視点設定
        // ----------
        GLES11.glLoadIdentity();
        // Moves the eye back 11 units for the grid only; the identity reload before the prism
        // means the prism ignores this offset.
        GLU.gluLookAt(gl, 0, 0, 11, 0, 0, 0, 0, 1, 0);
        // ---------------
        // 背景の描画
        // ---------------
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, floatBufferBackgroundBottom);
        // backgroundVertices.length / 3 is 84 vertices, i.e. 42 line segments; the top grid array
        // has the same length, so the same count serves both calls.
        GLES11.glDrawArrays(GLES11.GL_LINES, 0, backgroundVertices.length / 3);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, floatBufferBackgroundTop);
        GLES11.glDrawArrays(GLES11.GL_LINES, 0, backgroundVertices.length / 3);
        // ---------------
        // 六角形の描画
        // ---------------
        GLES11.glLoadIdentity();
        // 左右回転（上下回転なし状態）
        GLES11.glRotatef(angle, 0, 1, 0);
        // 遠隔から近接（座標のみ）
        float x = xA * (dist * dist) + xB * dist + xC;
        // dist is still 0 from setup, so the countdown prism sits at (xC, yC, zC), e.g. (-4.5, -2,
        // -140) when number[0] % 6 is 0.
        float y = yA * (dist * dist) + yB * dist + yC;
        float z = zA * (dist * dist) + zB * dist + zC;
        // 円形にするための移動（回転の逆方向）
        GLES11.glTranslatef((float) Math.sin(angle / -180f * Math.PI) * z, 0,
                z * (float) Math.cos(angle / -180f * Math.PI));
        // Together with the previous translate, this applies the offset (x·cos a − z·sin a, 0,
        // x·sin a + z·cos a), which equals tx and tz in onDrawFrame.
        GLES11.glTranslatef(((float) Math.cos(angle / 180f * Math.PI)) * x, 0,
                x * (float) Math.sin(angle / 180f * Math.PI));
        GLES11.glTranslatef(0, y, 0);
        // ---------------
        // 描画
        // ---------------
        GLES11.glLineWidth(1.0f);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, floatBufferSquareVertices);
        GLES11.glEnable(GLES11.GL_DEPTH_TEST);
        GLES11.glColor4f(0.1f, 0.2f, 0.9f, 1);
        // 奇数フェーズのみ描画（点滅）
        if (phase % 2 == 1) {
            // Bottom loop, top loop, then 12 indices forming six vertical edges (vertex 4t to
            // 4t+2); these are drawn only in odd phases, so the outline blinks on alternate
            // frames.
            GLES11.glDrawElements(GLES11.GL_LINE_LOOP, 6, GLES11.GL_UNSIGNED_SHORT, shortBufferIndicesHexagonDown);
            GLES11.glDrawElements(GLES11.GL_LINE_LOOP, 6, GLES11.GL_UNSIGNED_SHORT, shortBufferIndicesHexagonUp);
            GLES11.glDrawElements(GLES11.GL_LINES, 12, GLES11.GL_UNSIGNED_SHORT, shortBufferIndicesLine);
        }
        // Depth testing is on only around the prism draws, so the grid lines never take part in
        // depth comparison.
        GLES11.glDisable(GLES11.GL_DEPTH_TEST);
        // ---------------
        GLES11.glFlush();
    }


    /**
     * 再描画時に呼び出される
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // Countdown: frames with phase 0 to 7 draw the ready scene and advance phase, while dist
        // and angle stay unchanged.
        if (phase <= 7) {
            if (phase == 7) {
                if (isPlaying) {
                    // readyEnd runs on the eighth countdown frame, before that frame is drawn; the
                    // next call is the first flight frame.
                    rendererCallback.readyEnd();
                }
            }
            onDrawFrameReady(gl);
            phase++;
            return;
        }
        // --------
        // 再計算
        // --------
        // 角度と距離
        dist += deltaDist;
        // Exceeding 360 resets angle to deltaAngle rather than subtracting 360: with deltaAngle 5
        // the drawn angles run 355, 360, then 5. A negative spin resets to 360 + deltaAngle, so 0
        // steps to 355.
        angle += deltaAngle;
        if (angle > 360) {
            angle = deltaAngle;
        }
        if (angle < 0) {
            angle = 360 + deltaAngle;
        }
        // The flight ends once dist exceeds 2.4, after about 2.4 / deltaDist frames: about 172 at
        // difficulty 0 and 75 at difficulty 2. Clearing isPlaying makes playEnd fire only once,
        // and this frame draws nothing.
        if (dist > 2.4 && isPlaying) {
            rendererCallback.playEnd();
            isPlaying = false;
            return;
        }
        // ------------------
        // 背景の描画
        // ------------------
        GLES11.glClearColor(0.05f, 0.05f, 0.17f, 1);
        GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT | GLES11.GL_DEPTH_BUFFER_BIT);
        GLES11.glColor4f(0.1f, 0.2f, 0.2f, 1);
        GLES11.glLoadIdentity();
        // Moves the grid toward the viewer by 30 units per unit of dist, 72 units at the end of a
        // flight. There is no gluLookAt here, so the eye sits at the origin, unlike in the
        // countdown frames.
        GLES11.glTranslatef(0, 0, dist * 30f);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, floatBufferBackgroundBottom);
        GLES11.glDrawArrays(GLES11.GL_LINES, 0, backgroundVertices.length / 3);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, floatBufferBackgroundTop);
        GLES11.glDrawArrays(GLES11.GL_LINES, 0, backgroundVertices.length / 3);
        // ---------------
        // 六角形の描画
        // ---------------
        GLES11.glLoadIdentity();
        // 左右回転（上下回転なし状態）
        GLES11.glRotatef(angle, 0, 1, 0);
        // 遠隔から近接（座標のみ）
        float x = xA * (dist * dist) + xB * dist + xC;
        float y = yA * (dist * dist) + yB * dist + yC;
        // With the case-0 coefficients, the centre moves from (-4.5, -2, -140) at dist 0 to (9.9,
        // -6.08, 4) at dist 2.4.
        float z = zA * (dist * dist) + zB * dist + zC;
        // 円形にするための移動（回転の逆方向）
        double radian = (float) (angle / 180f * Math.PI);
        // glRotatef was applied first, so this translation happens in the rotated frame. Rotating
        // (tx, tz) back by angle gives exactly (x, z), so the centre follows the curve whatever
        // the angle, and the rotation only spins the prism about its own axis.
        float tx = -1 * (float) Math.sin(radian) * z +
                ((float) Math.cos(radian)) * x;
        float tz = z * (float) Math.cos(radian) +
                x * (float) Math.sin(radian);
        GLES11.glTranslatef(tx, y, tz);
        // ---------------
        // 描画
        // ---------------
        GLES11.glColor4f(1, 1, 1, 1);
        // A white current colour leaves the texture colours unchanged under the default modulate
        // texture mode.
        GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        GLES11.glLineWidth(1.0f);
        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, floatBufferSquareVertices);
        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, floatBufferTexCoords);
        // Texture coordinates are enabled only for these draws and disabled afterwards; the
        // countdown draws use the same vertex array without them.
        GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glEnable(GLES11.GL_DEPTH_TEST);
        for (int t = 0; t < 6; t++) {
            // Face t is drawn as one strip from vertices 4t to 4t+3 with the texture for
            // number[t]. With "0427", the faces show 0, 4, 2 and 7, then two faces with the
            // index-10 image.
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, texids[number[t]]);
            GLES11.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, t * 4, 4);
        }
        GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glDisable(GLES11.GL_TEXTURE_2D);
        GLES11.glDisable(GLES11.GL_DEPTH_TEST);
        GLES11.glFlush();
    }


    /**
     * 画面サイズ変更処理（縦画面・横画面で再接続）
     *
     * @param gl     GL10
     * @param width  画面幅
     * @param height 画面高さ
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Uses the whole surface, but the frustum below is square whatever the width and height,
        // so the scene stretches to the surface's aspect ratio.
        GLES11.glViewport(0, 0, width, height);

        GLES11.glMatrixMode(GLES11.GL_PROJECTION);
        GLES11.glLoadIdentity();
        GLES11.glFrustumf(-1.5f, 1.5f, -1.5f, 1.5f, 10, DEPTH_LIMIT);

        // Switches back to modelview so that every glLoadIdentity, rotate and translate in the
        // draw methods acts on the model matrix, not the projection.
        GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
    }


    /**
     * 最初の接続
     *
     * @param gl     GL10
     * @param config EGLConfig
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Vertex arrays stay enabled for the whole GL context; both draw methods rely on this and
        // toggle only texture coordinates.
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glDisable(GLES11.GL_LIGHTING);
        GLES11.glEnable(GLES11.GL_SMOOTH);
        GLES11.glEnable(GLES11.GL_LINE_SMOOTH);

        // 21 lines in each of two directions for 20 divisions, each line two vertices of three
        // floats: 21 × 2 × 6 = 252 floats.
        backgroundVertices = new float[21 * 3 * 4];
        // Bottom grid at y = -2.5, spanning x from -10 to 10 and z from 0 back to -300.
        createMeshVertices(-10, -2.5f, 0, 10, -2.5f, -300, 20, backgroundVertices);
        // その逆
        float[] backgroundVertices2 = new float[21 * 3 * 4];
        createMeshVertices(-10, 2.5f, 0, 10, 2.5f, -300, 20, backgroundVertices2);

        // 六角形
        setupHexagonTransformation();
        // テクスチャ
        setupTextures();

        // Every draw reads these buffers, so no frame may be drawn before this method has run.
        floatBufferBackgroundTop = convert(backgroundVertices2);
        floatBufferBackgroundBottom = convert(backgroundVertices);
        floatBufferSquareVertices = convert(squareVertices);
        shortBufferIndicesHexagonDown = convert(indicesHexagonDown);
        shortBufferIndicesHexagonUp = convert(indicesHexagonUp);
        shortBufferIndicesLine = convert(indicesLine);
        floatBufferTexCoords = convert(texCoords);
    }


    /**
     * float[]のFloatBufferへ変換
     *
     * @param array 頂点
     * @return バッファ
     */
    private FloatBuffer convert(float[] array) {
        // GL reads this memory outside the Java heap, so the buffer is direct and in native byte
        // order, with 4 bytes per float.
        ByteBuffer buff = ByteBuffer.allocateDirect(4 * array.length);
        buff.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = buff.asFloatBuffer();
        buffer.put(array);
        // Rewinds to 0 after the put so that GL reads from the first element.
        buffer.position(0);
        return buffer;
    }


    /**
     * short[]のShortBufferへ変換
     *
     * @param array 頂点
     * @return バッファ
     */
    private ShortBuffer convert(short[] array) {
        // Same as the float version, with 2 bytes per short.
        ByteBuffer buff = ByteBuffer.allocateDirect(2 * array.length);
        buff.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = buff.asShortBuffer();
        buffer.put(array);
        buffer.position(0);
        return buffer;
    }


    /**
     * 六角形部分の設定
     */
    private void setupHexagonTransformation() {
        // Scales each coordinate according to k % 3: y is doubled so faces run from 0 to 2, x is
        // scaled by 0.85, and z is kept. For example, (0.5, 1, -0.707107) becomes (0.425, 2,
        // -0.707107).
        squareVertices = new float[squareVerticesOriginal.length];
        for (int k = 0; k < squareVertices.length; k++) {
            if (k % 3 == 1) {
                // 六角形の高さ
                squareVertices[k] = squareVerticesOriginal[k] * 2f;
            } else if (k % 3 == 0) {
                // 六角形の大きさ
                squareVertices[k] = squareVerticesOriginal[k] * 0.85f;
            } else {
                // 六角形の大きさ
                squareVertices[k] = squareVerticesOriginal[k] * 1f;
            }
        }
    }


    /**
     * テクスチャの設定
     */
    private void setupTextures() {
        // Create texture IDs.
        GLES11.glGenTextures(NUMBER_OF_TEXTURES, IntBuffer.wrap(texids));
        // データ（PNG）
        int[] textures = {
                R.drawable.kva0,
                R.drawable.kva1,
                R.drawable.kva2,
                R.drawable.kva3,
                R.drawable.kva4,
                R.drawable.kva5,
                R.drawable.kva6,
                R.drawable.kva7,
                R.drawable.kva8,
                R.drawable.kva9,
                R.drawable.kva_null,
        };
        // 画像データを取得
        // Create textures using the textures data.
        for (int i = 0; i < NUMBER_OF_TEXTURES; i++) {
            // Resource i is uploaded into texids[i], so the order of the list decides which image
            // a face number selects.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textures[i]);
            // Failed to load bitmap
            if (bitmap == null) {
                // A failed decode leaves texids[i] without an uploaded image, and the loop moves
                // on to the next resource.
                continue;
            }
            // Read texture from bitmap
            GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, texids[i]);
            // GL keeps its own copy of the level-0 pixels, which is why the bitmap can be recycled
            // right after.
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
            // The min filter must be GL_LINEAR here: the default min filter expects mipmaps, and
            // only level 0 is uploaded.
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
            GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
            // Release resources
            bitmap.recycle();
        }
    }


    /**
     * 背景の頂点配列を作成（Line）
     *
     * @param x1   左下座標コンテキストX
     * @param y1   左下座標コンテキストY
     * @param z1   左下座標コンテキストZ
     * @param x2   右下座標コンテキストX
     * @param y2   右下座標コンテキストY
     * @param z2   右下座標コンテキストZ
     * @param xnum X軸の区切り数
     * @param vertices 点の配列
     */
    public void createMeshVertices(float x1, float y1, float z1, float x2, float y2, float z2, int xnum, float[] vertices) {
        // The first loop writes xnum + 1 cross lines at evenly spaced depths, and the second
        // writes xnum + 1 lines along z at evenly spaced x; each line is six floats. vertices must
        // therefore hold (xnum + 1) × 12 floats.
        int zoffset = 0;
        // With z from 0 to -300 and 20 divisions, deltaz is 15, so the cross lines sit at z -300,
        // -285, …, 0.
        float deltaz = Math.abs(z2 - z1) / xnum;
        float minz = Math.min(z1, z2);

        int index = 0;
        for (int i = 0; i < xnum + 1; i++) {
            vertices[index++ + zoffset * 6] = x1;
            vertices[index++ + zoffset * 6] = y1;
            vertices[index++ + zoffset * 6] = minz;
            vertices[index++ + zoffset * 6] = x2;
            vertices[index++ + zoffset * 6] = y2;
            vertices[index++ + zoffset * 6] = minz;
            minz += deltaz;
        }

        index = 0;
        // The second block starts right after the first, at float 6·(xnum + 1), which is 126 for
        // xnum 20.
        int xoffset = xnum + 1;
        // With x from -10 to 10 and 20 divisions, the lines along z sit at x -10, -9, …, 10. They
        // use y1 for both ends, so y2 has no effect on them.
        float deltax = Math.abs(x1 - x2) / xnum;
        float minx = Math.min(x1, x2);

        for (int i = 0; i < xnum + 1; i++) {
            vertices[index++ + xoffset * 6] = minx;
            vertices[index++ + xoffset * 6] = y1;
            vertices[index++ + xoffset * 6] = z1;
            vertices[index++ + xoffset * 6] = minx;
            vertices[index++ + xoffset * 6] = y1;
            vertices[index++ + xoffset * 6] = z2;
            minx += deltax;
        }
    }


    /**
     * 諸設定
     *
     * @param difficulty 難しさ
     */
    public void setup(int difficulty) {
        // 距離と角度
        dist = 0;
        // Resetting dist, angle and phase restarts the countdown on the next frame.
        angle = 0;
        // フェーズ
        phase = 0;
        // 面をランダムに決める（0～10）
        switch (difficulty) {
            // Difficulty 0 gives 3 digits, 1 and 2 give 4, and 3 and 4 give 5; any other value
            // gives 0 here.
            case 0:
                numberOfDigits = 3;
                break;
            case 1:
            case 2:
                numberOfDigits = 4;
                break;
            case 3:
            case 4:
                numberOfDigits = 5;
                break;
            default:
                numberOfDigits = 0;
                break;
        }
        switch (numberOfDigits) {
            case 3:
                // Zero padding keeps the string length equal to the digit count: 42 becomes "042",
                // so each character maps to one face.
                stringCorrectAnswer = String.format(Locale.US, "%03d", random.nextInt(1000));
                break;
            case 4:
                stringCorrectAnswer = String.format(Locale.US, "%04d", random.nextInt(10000));
                break;
            default:
                stringCorrectAnswer = String.format(Locale.US, "%05d", random.nextInt(100000));
                break;
        }

        // Faces beyond the digit count get 10; for example, "0427" yields {0, 4, 2, 7, 10, 10}.
        for (int n = 0; n < 6; n++) {
            if (n < numberOfDigits) {
                String s = stringCorrectAnswer.substring(n, n + 1);
                // parseInt of a single digit character gives 0 to 9, which is a valid texids
                // index.
                number[n] = Integer.parseInt(s);
            } else {
                number[n] = 10;
            }
        }

        // Even remainders start on the left (xC -4.5) and odd ones on the right (xC 4.5).
        // Remainders 2 to 5 raise yB to 6.5, and 4 and 5 also lower yA to -3.9; z is the same in
        // every case. For example, a first digit of 7 gives 7 % 6 = 1.
        switch (number[0] % 6) {
            case 0: // AD
                xA = 2.5f;
                xB = 0;
                xC = -4.5f;
                yA = -3.0f;
                yB = 5.5f;
                yC = -2;
                zA = 0;
                zB = 60;
                zC = -140;
                break;
            case 1: // DA
                xA = -2.5f;
                xB = 0;
                xC = 4.5f;
                yA = -3.0f;
                yB = 5.5f;
                yC = -2;
                zA = 0;
                zB = 60;
                zC = -140;
                break;
            case 2: // AD
                xA = 2.5f;
                xB = 0;
                xC = -4.5f;
                yA = -3.0f;
                yB = 6.5f;
                yC = -2;
                zA = 0;
                zB = 60;
                zC = -140;
                break;
            case 3: // DA
                xA = -2.5f;
                xB = 0;
                xC = 4.5f;
                yA = -3.0f;
                yB = 6.5f;
                yC = -2;
                zA = 0;
                zB = 60;
                zC = -140;
                break;
            case 4: // AD
                xA = 2.5f;
                xB = 0;
                xC = -4.5f;
                yA = -3.9f;
                yB = 6.5f;
                yC = -2;
                zA = 0;
                zB = 60;
                zC = -140;
                break;
            case 5: // DA
                xA = -2.5f;
                xB = 0;
                xC = 4.5f;
                yA = -3.9f;
                yB = 6.5f;
                yC = -2;
                zA = 0;
                zB = 60;
                zC = -140;
                break;
            default:  // AD
                xA = 2.5f;
                xB = 0;
                xC = -4.5f;
                yA = -3.0f;
                yB = 4.5f;
                yC = -2;
                zA = 0;
                zB = 60;
                zC = -140;
                break;
        }
        // 更新速度
        switch (difficulty) {
            // Per-frame steps by difficulty: the dist step grows at each level from 0.014 to
            // 0.047, and the spin step never decreases, starting at 5 degrees.
            case 0:
                animationInterval = 0.02f;
                deltaDist = 0.014f;
                deltaAngle = 5f;
                timeForWait = 6.0f;
                break;
            case 1:
                animationInterval = 0.02f;
                deltaDist = 0.026f;
                deltaAngle = 9f;
                timeForWait = 5.3f;
                break;
            case 2:
                animationInterval = 0.02f;
                deltaDist = 0.032f;
                deltaAngle = 12f;
                timeForWait = 4.9f;
                break;
            case 3:
                animationInterval = 0.02f;
                deltaDist = 0.036f;
                deltaAngle = 12f;
                timeForWait = 4.4f;
                break;
            case 4:
                animationInterval = 0.018181818f;
                deltaDist = 0.047f;
                deltaAngle = 13.846154f;
                timeForWait = 4.0f;
                break;
            default:
                animationInterval = 0.016666668f;
                deltaDist = 0.04f;
                deltaAngle = 12f;
                timeForWait = 6.5f;
                break;
        }
        // 右側から始まる場合は逆回転
        if (xC > 0) {
            // Odd first-digit cases set xC to 4.5, so their spin direction flips. deltaAngle is
            // reassigned from the table on every setup call, so the sign never flips twice.
            deltaAngle = -deltaAngle;
        }
        // Arms the sounds and the readyEnd and playEnd callbacks for this run.
        isPlaying = true;
    }

}
