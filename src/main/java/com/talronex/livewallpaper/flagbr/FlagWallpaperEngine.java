/*
 * Drives the wallpaper. It reads settings from shared preferences, builds a scene with a cloth
 * flag, a background and FlyingFlag sprites, and draws it each frame at a capped rate. Preference
 * changes only set flags and switch state to Setup. The next render call then runs
 * applyPendingChanges, which reloads textures through FlagController and rebuilds the scene with
 * initScene before switching to Running. In Running, each frame draws the background, steps and
 * draws the flag, updates and draws the sprites, then sleeps to hold the fps setting.
 */
package com.talronex.livewallpaper.flagbr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.service.wallpaper.WallpaperService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.talronex.core.ScreenSize;
import com.talronex.gdxlw.WallpaperListener;

import java.util.Random;

public class FlagWallpaperEngine extends WallpaperListener{
	
	//Core stuff
	String customFilePath;
	
	OrthographicCamera camera;
	PerspectiveCamera perspectiveCamera;
	SpriteBatch batch;
	FlagMesh flag;
	Background background;
	/**
	 * Stays Setup until the scene has been built and state is switched to Running.
	 */
	EngineState state = EngineState.Setup;
	boolean running = false;
	
	//Pending stuff
	Vector3 gravityTmp = new Vector3();
	
	//Core stuff
	float elapsed=0;
	FlagController controller = new FlagController();
	int fps = 30;
	/**
	 * Milliseconds per frame, computed as 1000/fps with integer division, so 30 fps gives 33 ms;
	 * fps must not be zero.
	 */
	int frameDelayMs = 0;
	long lastFrameTime=0, elapsedMs=0;
	short meshCols=20, meshRows=20;
	
	//Flag stuff
	boolean flagChanged=false;
	float opacity=0.8f;
	float windStrength=1f;
	boolean vertical=true;
	/**
	 * Replaced in initScene, which scales wind by windStrength and picks gravity by the vertical
	 * setting.
	 */
	Vector3 gravity = new Vector3(0, -0.2f, 0);
	Vector3 windForce = new Vector3(0.6f, 0, 0.02f);
	boolean paused=false;
	boolean customChanged=false;
	boolean customEnabled = false;
	
	//Particle stuff
	FlyingFlag[] particles = null;
	boolean showParticles = true;
	int quantity = 12;
	float sizeScale = 1f;
	float speed = 1f;
	
	WallpaperService service;
	SharedPreferences prefs;
	
	//Constructor
	public FlagWallpaperEngine(WallpaperService s) {
		this.service = s;
		prefs = service.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
	
	
	@Override
	public void create() {
		controller.init();
		ScreenSize.setLandscape(service.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE);
		
		// Live preference updates are only received under this package name. The call below still
		// loads every setting once.
		if(service.getPackageName().equals("com.talronex.livewallpaper.flagbr"))
			prefs.registerOnSharedPreferenceChangeListener(this);
		
		// An empty key means reload every setting.
		onSharedPreferenceChanged(prefs, "");
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (key.equals("")) {
			//All settings
			flagChanged = true;
			customChanged = true;
			
			// Numeric settings are stored as strings and parsed, so a non-numeric value throws
			// NumberFormatException.
			opacity = Float.valueOf(prefs.getString("opacity", "0.8"));
			windStrength = Float.valueOf(prefs.getString("wind", "1"));
			vertical = prefs.getBoolean("vertical", true);
			showParticles = prefs.getBoolean("show", true);
			quantity = Integer.valueOf(prefs.getString("quantity", "12"));
			sizeScale = Float.valueOf(prefs.getString("size", "1"));
			speed = Float.valueOf(prefs.getString("speed", "1"));
			customEnabled = prefs.getBoolean("custom", false);
			customFilePath = prefs.getString("load_custom", "-1");
			fps = Integer.valueOf(prefs.getString("fps", "30"));
			
			lastFrameTime = System.currentTimeMillis();
			// lastFrameTime is reset along with the delay, so the next frame limit is measured
			// from now.
			frameDelayMs = (1000/fps);
			
			state = EngineState.Setup;	
		}
		else if (key.equals("smooth")) {
			state = EngineState.Setup;
		}
		else if (key.equals("fps")){
			fps = Integer.valueOf(prefs.getString("fps", "30"));
			lastFrameTime = System.currentTimeMillis();
			frameDelayMs = (1000/fps);
		}
		else if (key.equals("flag")) {
			flagChanged = true;
			state = EngineState.Setup;	
		}
		else if (key.equals("background")) {
			customChanged = true;
			state = EngineState.Setup;	
		}
		else if (key.equals("opacity")) {
			opacity = Float.valueOf(prefs.getString("opacity", "0.8"));
		}
		else if (key.equals("wind")) {
			windStrength = Float.valueOf(prefs.getString("wind", "1"));
			// Wind is rebuilt here, so strength takes effect without a scene rebuild: strength 2
			// gives (1.2, 0, 0.04).
			windForce = new Vector3(0.6f*windStrength, 0, 0.02f*windStrength);
		}
		else if (key.equals("vertical")) {
			vertical = prefs.getBoolean("vertical", true);
			state = EngineState.Setup;
		}
		else if (key.equals("show")) {
			showParticles = prefs.getBoolean("show", true);
		}
		else if (key.equals("quantity")) {
			quantity = Integer.valueOf(prefs.getString("quantity", "12"));
			state = EngineState.Setup;
		}
		else if (key.equals("size")) {
			sizeScale = Float.valueOf(prefs.getString("size", "1"));
			state = EngineState.Setup;
		}
		else if (key.equals("speed")) {
			speed = Float.valueOf(prefs.getString("speed", "1"));
		}
		else if (key.equals("custom")||key.equals("load_custom")){
			customEnabled = prefs.getBoolean("custom", false);
			customFilePath = prefs.getString("load_custom", "-1");
			customChanged = true;
			state = EngineState.Setup;
		}
	}
	
	public void applyPendingChanges(){
		
		// Each flag is cleared before its work, so a later preference change can set it again.
		if (flagChanged) {
			flagChanged = false;
			controller.setFlag(prefs.getString("flag", "2"));
		}
		if (customChanged) {
			customChanged = false;
			if (customEnabled){
				// The loader's result replaces customEnabled, so a failed custom load falls
				// through to the default background. initScene then sizes that background to full
				// screen.
				customEnabled = controller.loadCustomBackground(customFilePath, prefs.getInt("custom_orientation", 0), service);
			}
			if (!customEnabled){
				controller.loadDefaultBackground();
			}
		}
		
		// Only starts when running under the expected package name
		if ((service.getPackageName()).hashCode()==2115478481) {
			// Until this check passes, state stays Setup and this method runs again on every
			// frame.
			controller.setSmooth(prefs.getBoolean("smooth", true));
			initScene();
			running = true;
			state = EngineState.Running;
		}
	}
	
	private void checkOrientation(){
		// The orientation is compared before and after refreshing, so only a real change forces a
		// rebuild.
		boolean previous = ScreenSize.landscape;
		ScreenSize.setLandscape(service.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE);		
		if(ScreenSize.landscape!=previous)
			state = EngineState.Setup;
	}
	
	private void initScene(){
		ScreenSize.setResolution(800, 480);
		String pkgName = "https://play.google.com/store/apps/details?id=com.talronex.livewallpaper.flagbr".substring(46);
		// The whole scene is built only when this string equals the running package name.
		if(pkgName.equals(service.getPackageName())){
			// The camera and batch are reused across rebuilds, while the flag mesh is disposed and
			// recreated.
			if(camera==null)
				camera = new OrthographicCamera(ScreenSize.getWidth(), ScreenSize.getHeight());
			camera.viewportWidth = ScreenSize.getWidth();
			camera.viewportHeight = ScreenSize.getHeight();
							
			camera.position.set(ScreenSize.getWidth()/2, ScreenSize.getHeight()/2, 0);
			camera.update();
			
			if(batch==null)
				batch = new SpriteBatch();
			batch.setProjectionMatrix(camera.combined);
			
			// 20 by 13 segments give a 21 by 14 particle grid spanning 20 by 13 units, and the
			// camera positions below offset from its centre (10, 6.5).
			meshCols = 20;
			meshRows = 13;
						
			if(flag!=null)
				flag.dispose();
			flag = new FlagMesh(meshCols, meshRows);
			windForce = new Vector3(0.6f*windStrength, 0, 0.02f*windStrength);
			// Vertical mode pulls weakly along +y (0.02) instead of -0.2, together with the 90
			// degree camera roll below.
			if(vertical)
				gravity = new Vector3(0, 0.02f, 0);
			else
				gravity = new Vector3(0, -0.2f, 0);
			
			
			perspectiveCamera = new PerspectiveCamera();
			perspectiveCamera.viewportWidth = ScreenSize.getWidth();
			perspectiveCamera.viewportHeight = ScreenSize.getHeight();
			perspectiveCamera.near = 1f;
			perspectiveCamera.far = 100f;
			if(ScreenSize.getWidth()>ScreenSize.getHeight()){		
				if(vertical){
					perspectiveCamera.rotate(90, 0, 0, 1);
					perspectiveCamera.position.set(meshCols/2f-2f, meshRows/2f+5f, 10f);
				}
				else
					perspectiveCamera.position.set(meshCols/2f+1f, meshRows/2f, 9f);
			}					
			else{
				if(vertical){
					perspectiveCamera.rotate(90, 0, 0, 1);
					perspectiveCamera.position.set(meshCols/2f+1f, meshRows/2f, 15f);
				}				
				else
					perspectiveCamera.position.set(meshCols/2f-1f, meshRows/2f-6.5f, 20f);
			}					
			
			perspectiveCamera.fieldOfView = 67;
			perspectiveCamera.update();
			
			// A custom background is a square centred horizontally, and centred vertically only in
			// landscape; the default fills the screen.
			if(customEnabled){
				background = new Background(ScreenSize.getWidth()/2f-ScreenSize.getSquareSize()/2f, 
											(ScreenSize.landscape)?ScreenSize.getHeight()/2f-ScreenSize.getSquareSize()/2f:0, 
											ScreenSize.getSquareSize(), ScreenSize.getSquareSize());
			}						
			else
				background = new Background(0,0, ScreenSize.getWidth(), ScreenSize.getHeight());					
							
			Random rand = new Random();
			particles = new FlyingFlag[quantity];
			for(int i=0;i<particles.length;i++){
				// Sprite size falls in [6, 24) times sizeScale.
				float size=(rand.nextFloat() * 18f+6f)*sizeScale;	
				float posX = rand.nextFloat() * ScreenSize.getWidth();
				// posY lies in the middle half of the height, from H/4 up to 3H/4; with H = 480
				// that is 120 to 360.
				float posY = rand.nextFloat() * (ScreenSize.getHeight()/4f*2f)+ScreenSize.getHeight()/4f;
				particles[i] = new FlyingFlag(posX, posY, size, size);	
				particles[i].startFade(0, rand.nextFloat()*0.8f, rand.nextFloat()*1.2f+0.8f, true);		
				particles[i].velocity.set(rand.nextFloat()*60f+10f, rand.nextFloat()*10f+5f);
				particles[i].phase.set(rand.nextFloat()*1f, rand.nextFloat()*1f);
				particles[i].alpha=0.4f+rand.nextFloat()*0.4f;
			}				
		}
	}   	
	
	@Override
	public void render() {
		if(Gdx.graphics.getGL20()!=null){
				// Pending settings are applied at the start of a frame, on the rendering thread,
				// because initScene creates GL objects.
				if(state==EngineState.Setup)
						applyPendingChanges();
				
				if(state==EngineState.Running){
					elapsed = Gdx.graphics.getDeltaTime();	
					camera.update();
				    perspectiveCamera.update();
				    
					Gdx.gl20.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());   
					Gdx.gl20.glClearColor(0, 0, 0, 1);
					Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT); 	
									        				    
					// A failing draw step is logged and the rest skipped, so the frame limiter
					// below still runs.
					try {
						// The background is drawn opaque with blending off, then the flag blends
						// over it.
						batch.disableBlending();
						
						batch.begin();	
						background.draw(batch, controller.backgroundTexture);
						batch.end();
																		
						// Forces must be added before update consumes them; render then copies the
						// new positions into the mesh.
						flag.applyForce(gravity);
						flag.applyWind(windForce);
						flag.update(elapsed);
						flag.render(controller.flagTexture, opacity, perspectiveCamera);
							
						batch.enableBlending();
						batch.begin();
						// Sprites use additive blending, and the normal function is restored
						// before end so later batches are unaffected.
						batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
						
						
						for(int i=0; i<particles.length; i++){			
							// update is scaled by the speed setting, while advance takes the raw
							// frame time.
							particles[i].update(elapsed*speed);
							particles[i].advance(elapsed);
							if(showParticles)
								particles[i].draw(batch, controller.particleTexture);
							
						}
						
						batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

						batch.end();

					} catch (Exception e) {
						e.printStackTrace();
					}
						
					try {
						// A frame that took 20 ms against a 33 ms budget sleeps 13 ms, and slower
						// frames do not sleep. The reference time is reset either way.
						elapsedMs = System.currentTimeMillis()-lastFrameTime;
						if(elapsedMs < frameDelayMs){
							Thread.sleep(frameDelayMs-elapsedMs);
							lastFrameTime = System.currentTimeMillis();
						}
						else
							lastFrameTime = System.currentTimeMillis();
					} catch (Throwable e) {
						e.printStackTrace();
					}	
				}
			}
	}

	@Override
	public void offsetChange(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		if(state!=EngineState.Running){
		
		}		
	}

	@Override
	public void resize(int width, int height) {
		// Only orientation is rechecked; a change sets Setup so the next frame rebuilds the scene.
		checkOrientation();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		if(prefs!=null){
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		// An exception ends cleanup silently, skipping the steps after it.
		try{
			if(controller!=null)
				controller.assets.dispose();
			if(batch!=null)
				batch.dispose();
			if(flag!=null)
				flag.dispose();
		}catch(Exception e){
		}
	}

}
