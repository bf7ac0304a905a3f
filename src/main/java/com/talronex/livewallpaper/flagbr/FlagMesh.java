/*
 * Simulates a cloth flag as a grid of Verlet particles joined by distance constraints, and draws
 * it as a textured, lit triangle mesh. Each frame, callers add forces with applyForce and
 * applyWind, then call update, then render or renderFlipped. Render copies particle positions into
 * the vertex array and clears forces before drawing. Particles are stored row by row, and one
 * index addresses both a particle and its vertex. Scratch vectors are shared fields, so calls must
 * not overlap.
 */
package com.talronex.livewallpaper.flagbr;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

public class FlagMesh {

	private Mesh mesh;
	private ShaderProgram shader;

	/**
	 * cols and rows count particles, which is one more than the segment counts.
	 */
	private int segX,segY;
	private int cols,rows;
	private float stepX,stepY;
	private float vertices[];
	private Particle[] particles;
	private ArrayList<DistanceConstraint> constraintList;
	private DistanceConstraint[] constraints;
 	
	
	private Matrix4 transform = new Matrix4();
	private Matrix4 combined = new Matrix4();
	
	Vector3 edge1 = new Vector3();
	Vector3 edge2 = new Vector3();
	Vector3 faceNormal = new Vector3();
	Vector3 tmpDir = new Vector3();
	Vector3 tmpForce = new Vector3();
	

	public FlagMesh(int segmentsX, int segmentsY){
		
		segX = segmentsX;
		segY = segmentsY;
		cols = segX + 1;
		rows = segY + 1;
		
		// Texture coordinate spacing: with 20 segments each step is 0.05, so u and v span 0 to 1.
		stepX = 1.0f / segX;
		stepY = 1.0f / segY;
				
		// initParticles must run before buildConstraints and pinEdges, which look particles up by
		// grid index. Each constraint records its rest length from the positions at that moment.
		initShader();

		initMesh();
		
		initParticles();		
		
		buildConstraints();
		
		pinEdges();
	}
	
	
	private void initShader(){
		if(shader == null){
			// The vertex shader treats the normalized vertex position as the normal. It takes the
			// dot product with the direction to a fixed light point, scales it by 3.5 and clamps
			// it to 0.4..1. The fragment shader multiplies texture colour by that light and alpha
			// by u_opacity.
			shader = new ShaderProgram(
				  "attribute vec4 a_position;                                                       \n"
				+ "attribute vec2 a_texCoord0;                                                      \n"
				+ "                                                                                 \n"
				+ "varying float v_light;                                                           \n"
				+ "varying vec2 v_texCoord0;                                                        \n"
				+ "                                                                                 \n"
				+ "uniform mat4  u_projTrans;                                                       \n"
				+ "const vec3 light_pos = vec3(15.0, 9.5, 30.0);                                    \n"
				+ "void main()                                                                      \n"
				+ "{                                                                                \n"
				+ "\tgl_Position = u_projTrans*a_position;                                         \n"
				+ "\tv_texCoord0 = a_texCoord0;                                                    \n"
				+ "   vec3 normal = normalize(a_position.xyz);                                      \n"
				+ "   vec3 light = normalize(light_pos-a_position.xyz);                             \n"
				+ "\tv_light = max(dot(normal, light), 0.0)*3.5;                                   \n"
				+ "\tv_light = v_light<=0.4?0.4:v_light>=1.0?1.0:v_light;                          \n"
				+ "}                                                                                \n" ,

				"#ifdef GL_ES                                                         \n"+
				"precision mediump float;                                             \n"+
				"#endif                                                               \n"+
				"                                                                     \n"+
				"varying float v_light;                                               \n"+
				"varying vec2 v_texCoord0;                                            \n"+
				"                                                                     \n"+
				"uniform sampler2D u_texture;                                         \n"+
				"uniform float u_opacity;                                             \n"+
				"                                                                     \n"+
				"void main()                                                          \n"+
				"{                                                                    \n"+
				"   vec4 diffuse = texture2D(u_texture, v_texCoord0);                 \n"+
				"\tgl_FragColor = vec4(diffuse.rgb*v_light, diffuse.a*u_opacity);    \n"+
				"}                                                                    \n");
			
			ShaderProgram.pedantic = false;
			if(!shader.isCompiled())
				throw new IllegalStateException(shader.getLog());
		}
	}
	
	private void initMesh(){
		//initialize engine meshes
		if(mesh != null)
			mesh.dispose();

		// Five floats per vertex: x, y and z from the particle, then u and v, matching the two
		// attributes below.
		vertices = new float[(segX + 1) * (segY + 1) * 5];
		
		
		// One vertex per particle and six indices (two triangles) per grid cell. Indices are
		// shorts, so the vertex count must fit the short range.
		mesh = new Mesh(true, (segX + 1) * (segY + 1), segX * segY * 6, 
				new VertexAttribute(0, 3, "a_position"),
				new VertexAttribute(3, 2, "a_texCoord0"));
		
		initIndices();
	}
	
	private void initIndices(){
		short[] indices = new short[segX * segY * 6];
		int i = 0;
		for(int y=0; y<segY; y++) {
			// base is the cell's lower-left vertex. With segX = 2 the first cell gives triangles
			// (0,1,3) and (1,4,3), and base++ steps to the next cell in the row.
			short base = (short)(y * (segX + 1));
			for(int x=0; x<segX; x++) {
			   indices[i++] = base;
			   indices[i++] = (short) (base + 1);
			   indices[i++] = (short) (base + segX + 1);
			   indices[i++] = (short) (base + 1);
			   indices[i++] = (short) (base + segX + 2);
			   indices[i++] = (short) (base + segX + 1);      
			   base++;
			}
		}
		
		mesh.setIndices(indices);
	}
	
	private void initParticles(){
		particles = new Particle[cols * rows];
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < cols; ++x) {
				// Particles start one unit apart in the z = 0 plane.
				Vector3 posInit = new Vector3(x, y, 0.0f);
				particles[y * cols + x] = new Particle(posInit);
			}
		}
	}
	
	/**
	 * pin() makes a particle immovable. The loop runs once, fixing only the top and bottom
	 * particles of column 0.
	 */
	private void pinEdges(){
		for (int i = 0; i < 1; ++i) {
			particleAt(0, i).pin();
			particleAt(0, rows - 1 - i).pin();
		}
	}
	
	private void buildConstraints(){
		constraintList = new ArrayList<DistanceConstraint>();
		
		// First pass links each particle to its right and upper neighbours and to both diagonals
		// of each cell, resisting stretch and shear.
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < cols; ++x) {
				if (x < cols - 1)
					addConstraint(particleAt(x, y), particleAt(x+1, y));
				if (y < rows - 1)
					addConstraint(particleAt(x, y), particleAt(x, y+1));
				if (x < cols - 1 && y < rows - 1)
					addConstraint(particleAt(x, y), particleAt(x+1, y+1));
				if (x < cols - 1 && y < rows - 1)
					addConstraint(particleAt(x+1, y), particleAt(x, y+1));
			}
		}
		
		// Second pass links particles two apart horizontally, vertically and diagonally, which
		// resists folding.
		for (int y = 0; y < rows; ++y) {
			for (int x = 0; x < cols; ++x) {
				if (x < cols - 2)
					addConstraint(particleAt(x, y), particleAt(x+2, y));
				if (y < rows - 2)
					addConstraint(particleAt(x, y), particleAt(x, y+2));
				if (x < cols - 2 && y < rows - 2)
					addConstraint(particleAt(x, y), particleAt(x+2, y+2));
				if (x < cols - 2 && y < rows - 2)
					addConstraint(particleAt(x+2, y), particleAt(x, y+2));
			}
		}	
		
		// The list is only a building aid; the array is what the per-frame loop walks.
		constraints = constraintList.toArray(new DistanceConstraint[constraintList.size()]);
		
		constraintList.clear();		
	}
	
	private Particle particleAt(int x, int y) { return particles[y * cols + x]; }
	private void addConstraint(Particle p1, Particle p2) { constraintList.add(new DistanceConstraint(p1, p2)); }
	
	public void update(float elapsed){
		// Three relaxation passes run before integration. Constraints act in place in array order,
		// so later ones see earlier corrections.
		for (int i = 0; i < 3; ++i) {
			for (int j = 0; j < constraints.length; ++j) {
				constraints[j].satisfy();
			}
		}
		// Integration consumes the forces added since the last frame and clears them for movable
		// particles.
		for (int i = 0; i < particles.length; ++i) {
			particles[i].integrate(elapsed);
		}

	}
	
	public void applyForce(Vector3 force) {
		for (int i = 0; i < particles.length; ++i) {
			particles[i].addForce(force);
		}
	}
	
	/**
	 * Returns the cross product of two triangle edges, unnormalized, so its length is twice the
	 * triangle area. The returned object is the shared edge1 field.
	 */
	private Vector3 faceNormal(Particle p1, Particle p2, Particle p3) {
		edge1.x = p2.getPosition().x - p1.getPosition().x;
		edge1.y = p2.getPosition().y - p1.getPosition().y;
		edge1.z = p2.getPosition().z - p1.getPosition().z;
		edge2.x = p3.getPosition().x - p1.getPosition().x;
		edge2.y = p3.getPosition().y - p1.getPosition().y;
		edge2.z = p3.getPosition().z - p1.getPosition().z;
		
		return edge1.crs(edge2);
	}
	
	private void applyFaceForce(Particle p1, Particle p2, Particle p3, Vector3 direction) {
		
		faceNormal.set(faceNormal(p1, p2, p3));
		tmpDir.set(faceNormal).nor();
		
		// Force is the raw normal scaled by how much of direction lies along the unit normal, so
		// it grows with face area. On the flat grid the normal is (0,0,-1) and wind (0.6,0,0.02)
		// gives a dot product of -0.02. Each corner then gets (0,0,0.02).
		tmpForce = faceNormal.scl(tmpDir.dot(direction));
		p1.addForce(tmpForce);
		p2.addForce(tmpForce);
		p3.addForce(tmpForce);
		
	}
	
	public void applyWind(Vector3 direction) {
		for (int y = 0; y < segY; ++y) {
			for (int x = 0; x < segX; ++x) {
				// Both triangles of a cell face -z on the flat grid, so normals agree across the
				// sheet. Inner particles belong to up to six triangles and collect force from
				// each.
				applyFaceForce(particleAt(x + 1, y), particleAt(x, y), particleAt(x, y + 1), direction);
				applyFaceForce(particleAt(x + 1, y + 1), particleAt(x + 1, y), particleAt(x, y + 1), direction);
			}
		}
	}
	
	
	Particle current;
	int vertexIndex = 0, row = 0, col=0, particleIndex = 0;
	private void updateMesh(boolean flipY){	
		
		// Clearing here also resets pinned particles, whose integrate never clears their force.
		for (particleIndex = 0; particleIndex < particles.length; ++particleIndex) {
			particles[particleIndex].clearForce();
		}
		
		vertexIndex = 0;
		for(row=0; row<rows; row++){
			for(col=0; col<cols; col++){
				current = particleAt(col, row);
				vertices[vertexIndex++] = current.getPosition().x;
				vertices[vertexIndex++] = current.getPosition().y;
				vertices[vertexIndex++] = current.getPosition().z;
				// u runs 0..1 across columns. v is 1 at row 0 and 0 at the top row, unless flipY
				// makes v equal row * stepY.
				vertices[vertexIndex++] = col * stepX; 
				if(flipY)
					vertices[vertexIndex++] = row * stepY;
				else
					vertices[vertexIndex++] = 1.0f-row * stepY;
			}
		}
		    
		mesh.setVertices(vertices);
	}
	
	public void render(Texture texture, float opacity, Camera camera){
		renderFlipped(texture, opacity, false, camera);			
	}
	
	public void renderFlipped(Texture texture, float opacity, boolean flipY, Camera camera){		
		
		updateMesh(flipY);
		
		//render the engine mesh
		combined.set(camera.combined);
		
		// transform is private and never modified, so combined equals the camera's matrix.
		combined.mul(transform);
		
		
		// Alpha blending lets an opacity below 1 show the background through the flag. Blending is
		// left enabled after drawing.
		Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		Gdx.gl20.glEnable(GL20.GL_BLEND);
		
		texture.bind();
		
		shader.begin();
		shader.setUniformMatrix("u_projTrans", combined);
		shader.setUniformi("u_texture", 0);
		shader.setUniformf("u_opacity", opacity);
		
		mesh.render(shader, GL20.GL_TRIANGLES);
		
		
		shader.end();
	}
	
	public void dispose(){
		// An exception ends cleanup silently, skipping the steps after it.
		try{
			if(shader != null)
				shader.dispose();
			if(mesh != null)
				mesh.dispose();
			if(particles != null)
				particles = null;
			if(constraints != null)
				constraints = null;
			if(constraintList != null)
				constraintList.clear();
		}catch(Exception e){
		}
	}
}
