/*
 * Applies weapon effects chosen by substrings of a held item's name: potion effects and particles
 * on the holder, beams that reach the nearest entity along the look direction, small fireballs,
 * and fire, potion, area-damage and particle effects when a target is hit. The public entry points
 * normalise the name, then pass world and entity objects to private helpers that reach game
 * classes only through reflection on fixed public member names. Two cooldown maps, keyed by
 * sideKey and holding the holder's age counter, are the only state the calls share. Every entry
 * point swallows any Throwable, so a failed lookup ends that call silently, but effects applied
 * earlier in the same call stay applied.
 */
package com.lantafen.patch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class BWCustomEffectsHelper {
    /**
     * One shared generator feeds rand, so every particle jitter in the class draws from the same
     * sequence.
     */
    private static final Random random = new Random();
    private static final Map<Integer, boolean[]> flightOriginal = new HashMap<Integer, boolean[]>();
    /**
     * Maps a sideKey to the value of the holder's age counter when the pink scythe beam last
     * fired; only onRightClick reads and writes it.
     */
    private static final Map<Integer, Integer> lastScytheUse = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Written by both onHeldUpdate and onRightClick, so a shot from either path counts toward the
     * other's cooldown.
     */
    private static final Map<Integer, Integer> lastNythendraUse = new ConcurrentHashMap<Integer, Integer>();

    // Cooldown key per entity id, kept apart for client and server side
    private static int sideKey(Object world, Object player) {
        int id=0; try { id=getInt(player,"field_70157_k"); } catch(Throwable ignored){}
        boolean client=false; try { client=getBool(world,"field_72995_K"); } catch(Throwable ignored){}
        // Doubling the id and adding the side bit keeps the two sides apart: entity 7 gives 14 on
        // the server and 15 on the client. If a lookup throws, id 0 or server side is used, so all
        // such entities share one key.
        return id*2+(client?1:0);
    }

    /**
     * Runs per update while the item is held; nothing happens when world or entity is null, and
     * every block except the nythendra beam runs only when the world's flag read into client is
     * false.
     */
    public static void onHeldUpdate(Object stack, Object world, Object entity, String itemName) {
        try {
            // norm lowercases and drops anything but a-z and 0-9, so "Deleted_W05" becomes
            // "deletedw05"; has then matches substrings, so any longer name containing a key
            // matches it too.
            String n = norm(itemName);
            if (world == null || entity == null) return;
            boolean client = getBool(world, "field_72995_K");

            // The blocks are independent, so a name matching several keys gets all their effects;
            // "deletedw05", for example, receives potion 12 and potion 16 and both particle loops.
            if (!client && has(n, "deletedw09x", "deletedw09xer")) {
                potion(entity, 1, 80, 0);
                potion(entity, 8, 80, 0);
                potion(entity, 16, 220, 0);
                potion(entity, 13, 120, 0);
            }
            if (!client && has(n, "deletedw04xxxx", "deletedw05", "deletedw02xxxxxxxxxxxx", "oblivion", "zeus")) potion(entity, 12, 120, 0);
            if (!client && has(n,"deletedw05")) potion(entity, 16, 220, 0);


            if (!client && has(n, "deletedw05")) {
                // Offsets come from rand, so rand(0.7) places each particle within 0.35 of the
                // entity on x and z, and the y spread is shifted 0.15 down.
                for (int i=0;i<2;i++) ParticleCompat.spawn(world, "reddust", x(entity)+rand(0.7), y(entity)+rand(0.8)-0.15, z(entity)+rand(0.7), 0.25, 0.75, 1.00);
                for (int i=0;i<2;i++) ParticleCompat.spawn(world, "reddust", x(entity)+rand(0.7), y(entity)+rand(0.8)-0.15, z(entity)+rand(0.7), 1.00, 0.90, 0.05);
            }
            if (!client && has(n, "deletedw01xxxxxxxxx")) {
                // The -2.0 on y puts the heart particles about two blocks below the entity's
                // stored y.
                for (int i=0;i<2;i++) ParticleCompat.spawn(world, "heart", x(entity)+rand(0.7), y(entity)+rand(0.7)-2.0, z(entity)+rand(0.7), 0.0, 0.0, 0.0);
            }
            if (has(n,"destinyheartoftheheavens","heartofheaven","zeus") && !client) enableFlight(entity);
            if (!client && has(n, "destinyheartoftheheavens", "heartofheaven")) {
                for (int i=0;i<2;i++) ParticleCompat.spawn(world, "heart", x(entity)+rand(0.7), y(entity)+rand(0.7)-2.0, z(entity)+rand(0.7), 0.0, 0.0, 0.0);
                for (int i=0;i<3;i++) ParticleCompat.spawn(world, "reddust", x(entity)+rand(0.7), y(entity)+rand(0.7)-1.0, z(entity)+rand(0.7), 1.00,0.18,0.85);
            }
            if (!client && has(n, "deletedw07xxxx")) for (int i=0;i<1;i++) ParticleCompat.spawn(world, "fireworksSpark", x(entity)+rand(0.75), y(entity)+rand(0.9)-0.25, z(entity)+rand(0.75), rand(0.025),rand(0.025),rand(0.025));

            if (has(n, "deletedw03xxxxxxxxxxxxxxx", "nythendrx")) {
                // Only the particles are limited to the server; the cooldown check and beam below
                // run on whichever side calls this, each with its own key.
                if (!client) for (int i=0;i<4;i++) ParticleCompat.spawn(world, "reddust", x(entity)+rand(0.75), y(entity)-0.95+rand(0.45), z(entity)+rand(0.75), 0.20, 0.00, 0.00);
                // isUsing returns false when its call fails, so a failed lookup simply skips the
                // beam.
                if (isUsing(entity)) {
                    int key = sideKey(world, entity);
                    // A missing or non-integer age field throws here, ending the whole call
                    // through the outer catch.
                    int age = getInt(entity, "field_70173_aa");
                    Integer last = lastNythendraUse.get(key);
                    // Shares its map and key with the right-click path, so whichever path fires
                    // first starts the 8-tick cooldown for both. Ages 100 and 108 are far enough
                    // apart; 100 and 107 are not. An age below the stored one means the counter
                    // restarted (respawn), so it does not count as within the cooldown.
                    if (last == null || age < last || age-last >= 8) { lastNythendraUse.put(key, age); shootNythendraStarry(world, entity); }
                }
            }

            // Has no cooldown of its own and fires on every update while isUsingDeep holds;
            // shootChaosNormal limits damage to ages divisible by 5.
            if (has(n, "deletedw08x", "chaossword") && isUsingDeep(entity)) shootChaosNormal(world, entity);

        } catch (Throwable ignored) {}
    }

    /**
     * Performs no side check itself; each shooter decides what to do on client and server.
     */
    public static void onRightClick(Object stack, Object world, Object entity, String itemName) {
        try {
            String n = norm(itemName);
            if (has(n,"deletedw01xxxxxxxxx")) {
                // The key comes from sideKey, so a client call and a server call in the same
                // process each keep their own entry.
                int key=sideKey(world,entity), age=getInt(entity,"field_70173_aa");
                Integer last=lastScytheUse.get(key);
                // Needs a gap of more than 8, so after a shot at age 100 the next is allowed at
                // 109, not at 108.
                if (last==null || age<last || age-last>8) { lastScytheUse.put(key,age); shootScythePink(world,entity); swing(entity); }
            }
            if (has(n,"deletedw03xxxxxxxxxxxxxxx", "nythendrx")) {
                int key=sideKey(world,entity), age=getInt(entity,"field_70173_aa");
                Integer last=lastNythendraUse.get(key);
                if (last==null || age<last || age-last>=8) { lastNythendraUse.put(key,age); shootNythendraStarry(world,entity); swing(entity); }
            }
            // The fireball has no cooldown here; the shooter itself returns at once on the client.
            if (has(n,"deletedw05")) { shootSmallFireballReflective(stack,world,entity); swing(entity); }
            if (has(n,"deletedw08x", "chaossword")) { shootChaosNormal(world,entity); swing(entity); }
        } catch (Throwable ignored) {}
    }

    /**
     * Does nothing unless phase is true and target is non-null; the world used by every effect is
     * read from the target.
     */
    public static void onHit(Object stack, Object target, Object attacker, String itemName, boolean phase) {
        try {
            if (!phase || target == null) return;
            String n = norm(itemName);
            Object world = getField(target, "field_70170_p");

            if (has(n, "deletedw01xxxxxxxxx")) { heartSplash(world, target); }

            if (has(n, "destinyheartoftheheavens", "heartofheaven")) {
                heartSplash(world, target);
                setFire(target, 5);
            }

            // Passes 300 to setFire, against 5 for the other fire effects.
            if (has(n, "deletedw04xxxx")) { setFire(target, 300); }

            if (has(n, "deletedw05", "deletedw14xx", "flametounge", "flametongue")) { setFire(target, 5); }

            if (has(n, "deletedw02xxxxxxxxxxxx", "oblivion")) {
                blackExplosionCurrentSpread(world, target); setFire(target, 5); potion(target,20,100,0);
            }

            if (has(n, "deletedw07xxxx")) greyExplosion(world, target);

            if (has(n, "deletedw03xxxxxxxxxxxxxxx", "nythendrx")) {
                // The target gets potion 19 here and again from poisonNearby, once inside its loop
                // when in range and once as the split entity, each time with the same duration and
                // amplifier.
                potion(target,19,100,2);
                poisonNearby(world,target,attacker,4.0,100,2);
            }

            if (has(n, "penetratingshadow","penetratingshadow")) purpleExplosionCurrentSpread(world,target);

            // Deals 2 damage to every living entity within 4 blocks of the target's box, except the
            // target and the attacker.
            if (has(n, "deletedw08x", "chaossword")) { yellowExplosionWide(world,target); damageNearby(world,target,attacker,2.0f,4.0); }

            if (has(n, "deletedw12xxxxxxxxxxxx", "cataclysmic","deletedw11x")) darkRedExplosionWide(world,target);

        } catch (Throwable ignored) {}
    }

    /**
     * The ray is traced separately on each side; the client only draws the beam and a burst at the
     * end point, and the server applies potion 10 for 200 ticks only when an entity was hit.
     */
    private static void shootScythePink(Object world, Object attacker) throws Exception {
        RayHit hit = rayTraceEntity(world, attacker, 100.0);
        if (getBool(world,"field_72995_K")) { drawRay(world, attacker, hit, 1.0, 0.18, 0.85, true); pinkExplosionAt(world,hit.x,hit.y,hit.z,false); }
        else if (hit.entity != null) potion(hit.entity,10,200,0);
    }

    /**
     * On the server the area effect runs at the end point even when no entity was hit, in which
     * case split is null and only entities within range there are affected.
     */
    private static void shootNythendraStarry(Object world, Object attacker) throws Exception {
        RayHit hit = rayTraceEntity(world, attacker, 100.0);
        if (getBool(world,"field_72995_K")) { drawRay(world, attacker, hit, 0.20, 0.00, 0.00, true); redExplosionAt(world,hit.x,hit.y,hit.z); }
        else poisonDamageAoe(world,hit.x,hit.y,hit.z,attacker,hit.entity,3.0f,4.0,100,2);
    }

    /**
     * Returns the nearest entity whose enlarged box meets the segment from the origin to maxDist
     * along the look vector; with no hit, the result keeps entity null, the segment's end point
     * and dist equal to maxDist. Only entities are tested.
     */
    private static RayHit rayTraceEntity(Object world, Object attacker, double maxDist) throws Exception {
        Object look = call(attacker,"func_70040_Z");
        // The origin starts 1.0 above the attacker's stored y and 1.2 blocks along the look
        // vector, the same values for every candidate.
        double ox=x(attacker)+getD(look,"field_72450_a")*1.20, oy=y(attacker)+1.0+getD(look,"field_72448_b")*1.20, oz=z(attacker)+getD(look,"field_72449_c")*1.20;
        double dx=getD(look,"field_72450_a"), dy=getD(look,"field_72448_b"), dz=getD(look,"field_72449_c");
        RayHit best=new RayHit(); best.x=ox+dx*maxDist; best.y=oy+dy*maxDist; best.z=oz+dz*maxDist; best.dist=maxDist;
        // The query region is built from the attacker's field_70121_D value, first with the full
        // ray vector (maxDist times each look component) and then with a margin of 2 on each axis.
        Object box=call(call(getField(attacker,"field_70121_D"),"func_72321_a",new Class[]{double.class,double.class,double.class},new Object[]{dx*maxDist,dy*maxDist,dz*maxDist}),"func_72314_b",new Class[]{double.class,double.class,double.class},new Object[]{2.0,2.0,2.0});
        for (Object e : (List<?>)call(world,"func_72839_b",new Class[]{Class.forName("net.minecraft.entity.Entity"),Class.forName("net.minecraft.util.AxisAlignedBB")},new Object[]{attacker,box})) {
            if (e==attacker) continue;
            // Each candidate's box gets a margin of 1 on each axis before testing, so near misses
            // within that margin still count as hits.
            Object eb=call(getField(e,"field_70121_D"),"func_72314_b",new Class[]{double.class,double.class,double.class},new Object[]{1.0,1.0,1.0});
            Object startVec=newVec3(ox,oy,oz);
            Object endVec=newVec3(ox+dx*maxDist,oy+dy*maxDist,oz+dz*maxDist);
            Object over=call(eb,"func_72327_a",new Class[]{Class.forName("net.minecraft.util.Vec3"),Class.forName("net.minecraft.util.Vec3")},new Object[]{startVec,endVec});
            // A non-null result is taken as a hit, and its field_72307_f point becomes the hit
            // position.
            if (over!=null) {
                Object v=getField(over,"field_72307_f");
                double hx=getD(v,"field_72450_a"), hy=getD(v,"field_72448_b"), hz=getD(v,"field_72449_c");
                double d=Math.sqrt((hx-ox)*(hx-ox)+(hy-oy)*(hy-oy)+(hz-oz)*(hz-oz));
                // Strict less-than keeps the earlier candidate on ties; a hit at 12 blocks
                // replaces one at 30, and nothing replaces the default unless it lies within
                // maxDist.
                if (d<best.dist) { best.entity=e; best.x=hx; best.y=hy; best.z=hz; best.dist=d; }
            }
        }
        return best;
    }

    /**
     * Tries the static factory first and falls back to the three-double constructor if the factory
     * is missing or fails.
     */
    private static Object newVec3(double x, double y, double z) throws Exception {
        Class<?> vec=Class.forName("net.minecraft.util.Vec3");
        try {
            Method m=vec.getMethod("func_72443_a",new Class[]{double.class,double.class,double.class});
            return m.invoke(null,x,y,z);
        } catch (Throwable ignored) {
            Constructor<?> c=vec.getConstructor(new Class[]{double.class,double.class,double.class});
            return c.newInstance(x,y,z);
        }
    }

    /**
     * Draws a wide dark burst at the target, then applies potion effects around it with zero
     * damage, so attack is never called.
     */
    private static void poisonNearby(Object world, Object target, Object attacker, double range, int ticks, int amp) throws Exception { darkRedExplosionWide(world,target); poisonDamageAoe(world,x(target),y(target),z(target),attacker,target,0.0f,range,ticks,amp); }

    /**
     * Gathers entities in a cube of side 2 times range around the point, then keeps only those
     * whose stored position lies within range; with range 4, an entity offset by (3,3,0) has
     * squared distance 18, above 16, and is skipped though inside the cube.
     */
    private static void poisonDamageAoe(Object world,double cx,double cy,double cz,Object attacker,Object split,float damage,double range,int ticks,int amp) throws Exception {
        Object box=call(Class.forName("net.minecraft.util.AxisAlignedBB"),"func_72330_a",new Class[]{double.class,double.class,double.class,double.class,double.class,double.class},new Object[]{cx-range,cy-range,cz-range,cx+range,cy+range,cz+range});
        for (Object e : (List<?>)call(world,"func_72839_b",new Class[]{Class.forName("net.minecraft.entity.Entity"),Class.forName("net.minecraft.util.AxisAlignedBB")},new Object[]{attacker,box})) {
            if (e==attacker || !isLiving(e)) continue;
            double dx=x(e)-cx, dy=y(e)-cy, dz=z(e)-cz;
            if (dx*dx+dy*dy+dz*dz>range*range) continue;
            if (damage>0f) attack(e,attacker,damage);
            potion(e,19,ticks,amp);
        }
        // Treats split again after the loop so the beam's hit entity is affected even when its
        // stored position lies outside the sphere around the hit point.
        if (split!=null && split!=attacker && isLiving(split)) { if (damage>0f) attack(split,attacker,damage); potion(split,19,ticks,amp); }
    }

    private static void damageNearby(Object world,Object target,Object attacker,float dmg,double range) throws Exception {
        // The search box is the target's field_70121_D value with a margin of range on each axis,
        // so distance is measured from the box rather than a centre point.
        Object box=call(getField(target,"field_70121_D"),"func_72314_b",new Class[]{double.class,double.class,double.class},new Object[]{range,range,range});
        // Like poisonDamageAoe, this skips non-living entities.
        for (Object e : (List<?>)call(world,"func_72839_b",new Class[]{Class.forName("net.minecraft.entity.Entity"),Class.forName("net.minecraft.util.AxisAlignedBB")},new Object[]{target,box})) if (e!=target && e!=attacker && isLiving(e)) attack(e,attacker,dmg);
    }

    /**
     * The damage source is rebuilt for every hit, following the fallback order in
     * normalDamageSource.
     */
    private static void attack(Object entity,Object attacker,float amount) throws Exception {
        Object ds=normalDamageSource(attacker);
        call(entity,"func_70097_a",new Class[]{Class.forName("net.minecraft.util.DamageSource"),float.class},new Object[]{ds,amount});
    }

    /**
     * Tries an attacker-based source for a living entity, then for a player, then two static
     * fields; if all fail, the final lookup throws and the caller's catch stops the effect.
     */
    private static Object normalDamageSource(Object attacker) throws Exception {
        Class<?> ds=Class.forName("net.minecraft.util.DamageSource");
        if (attacker!=null) {
            try { return ds.getMethod("func_76358_a",Class.forName("net.minecraft.entity.EntityLivingBase")).invoke(null,attacker); } catch (Throwable ignored) {}
            try { return ds.getMethod("func_76365_a",Class.forName("net.minecraft.entity.player.EntityPlayer")).invoke(null,attacker); } catch (Throwable ignored) {}
        }
        try { return ds.getField("field_76373_e").get(null); } catch (Throwable ignored) {}
        try { return ds.getField("field_76377_j").get(null); } catch (Throwable ignored) {}
        return ds.getField("generic").get(null);
    }

    /**
     * Returns true when the class cannot be loaded, so the living-entity filters let everything
     * through in that case.
     */
    private static boolean isLiving(Object e){ try{return Class.forName("net.minecraft.entity.EntityLivingBase").isInstance(e);}catch(Throwable t){return true;} }
    /**
     * These wrappers centre a burst on the target, raised by 0.6 times its field_70131_O value
     * above its stored y.
     */
    private static void pinkExplosion(Object w,Object t,boolean m)throws Exception{pinkExplosionAt(w,x(t),y(t)+getF(t,"field_70131_O")*0.6,z(t),m);} 
    private static void yellowExplosion(Object w,Object t)throws Exception{yellowExplosionAt(w,x(t),y(t)+getF(t,"field_70131_O")*0.6,z(t));} 
    private static void yellowExplosionWide(Object w,Object t)throws Exception{yellowExplosionWideAt(w,x(t),y(t)+getF(t,"field_70131_O")*0.6,z(t));} 
    private static void darkRedExplosionWide(Object w,Object t)throws Exception{darkRedExplosionWideAt(w,x(t),y(t)+getF(t,"field_70131_O")*0.6,z(t));} 
    private static void purpleExplosionCurrentSpread(Object w,Object t)throws Exception{purpleExplosionCurrentSpreadAt(w,x(t),y(t)+getF(t,"field_70131_O")*0.6,z(t));} 
    private static void greyExplosion(Object w,Object t)throws Exception{greyExplosionAt(w,x(t),y(t)+getF(t,"field_70131_O")*0.6,z(t));} 

    /**
     * Twenty heart particles spread over 1.2 blocks horizontally, starting 0.65 of the
     * field_70131_O value up.
     */
    private static void heartSplash(Object w,Object t)throws Exception{for(int i=0;i<20;i++)ServerFxBridge.spawn(w,"heart",x(t)+rand(1.2),y(t)+getF(t,"field_70131_O")*0.65+rand(1.0),z(t)+rand(1.2),0.0,0.0,0.0);} 

    /**
     * On the server, potion 20 is applied on every call with a hit, but 1 damage only when the
     * attacker's age is a multiple of 5, so ages 100 to 104 give damage once, at 100.
     */
    private static void shootChaosNormal(Object world, Object attacker) throws Exception {
        RayHit hit=rayTraceEntity(world,attacker,100.0);
        if(getBool(world,"field_72995_K")) drawBrownRay(world,attacker,hit);
        else if(hit.entity!=null){int age=getInt(attacker,"field_70173_aa"); if(age%5==0) attack(hit.entity,attacker,1.f); potion(hit.entity,20,60,0);}
    }

    private static void drawBrownRay(Object world,Object attacker,RayHit hit)throws Exception{
        double ox=x(attacker),oy=y(attacker)+1.0,oz=z(attacker);
        // Points are spaced about half a block apart, clamped to 3..90 steps: a 100-block ray
        // gives 90 steps (91 points) and a 1-block ray 3 steps. Every fourth point, where i&3 is
        // 0, also gets smoke.
        int steps=(int)Math.max(3,Math.min(90,hit.dist*2)); for(int i=0;i<=steps;i++){double t=i/(double)steps; ServerFxBridge.spawn(world,"reddust",ox+(hit.x-ox)*t,oy+(hit.y-oy)*t,oz+(hit.z-oz)*t,0.45,0.22,0.05); if((i&3)==0)ServerFxBridge.spawn(world,"smoke",ox+(hit.x-ox)*t,oy+(hit.y-oy)*t,oz+(hit.z-oz)*t,0.0,0.0,0.0);} }

    private static void shootSmallFireballReflective(Object stack, Object world, Object attacker) throws Exception {
        try {
            // Returns early on the client so only the server creates and adds the fireball.
            if (getBool(world, "field_72995_K")) return;
            Object look = call(attacker, "func_70040_Z");
            double dx = getD(look, "field_72450_a");
            double dy = getD(look, "field_72448_b");
            double dz = getD(look, "field_72449_c");
            Class<?> fireballClass = Class.forName("net.minecraft.entity.projectile.EntitySmallFireball");
            Object fb = null;
            try {
                Constructor<?> c = fireballClass.getConstructor(Class.forName("net.minecraft.world.World"), Class.forName("net.minecraft.entity.EntityLivingBase"), double.class, double.class, double.class);
                // The direction arguments 1.0 given here are replaced later when position and
                // motion are set directly.
                fb = c.newInstance(world, attacker, 1.0, 1.0, 1.0);
            } catch (Throwable ignored) {
                Constructor<?> c = fireballClass.getConstructor(Class.forName("net.minecraft.world.World"), double.class, double.class, double.class, double.class, double.class, double.class);
                // The fallback constructor spawns at 1.5 above the attacker's feet with a tenth of
                // the look vector as its direction.
                fb = c.newInstance(world, x(attacker), y(attacker)+1.5, z(attacker), dx*0.1, dy*0.1, dz*0.1);
            }
            try {
                double yaw = getF(attacker, "field_70177_z");
                double pitch = getF(attacker, "field_70125_A");
                double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
                double offUp = 1.2;
                // Places the fireball one block out horizontally in the yaw direction: yaw 0 gives
                // z+1, yaw 90 gives x-1.
                double fx = x(attacker) - Math.sin(yawRad), fz = z(attacker) + Math.cos(yawRad);
                // The height above the feet is 1.2 times cos(pitch): 1.2 looking level and near 0
                // looking straight up or down.
                double fy = y(attacker) + Math.cos(pitchRad) * offUp;
                setD(fb, "field_70165_t", fx); setD(fb, "field_70163_u", fy); setD(fb, "field_70161_v", fz);
            } catch (Throwable ignored) {
                // Used when yaw or pitch cannot be read: places the fireball 1.5 blocks along the
                // look vector, 1.2 higher.
                try { setD(fb, "field_70165_t", x(attacker) + dx*1.5); setD(fb, "field_70163_u", y(attacker) + 1.2 + dy*1.5); setD(fb, "field_70161_v", z(attacker) + dz*1.5); } catch (Throwable ignore2) {}
            }
            // Motion is a tenth of the look vector and replaces whatever the constructor set; a
            // failure here leaves the constructor's value.
            try { setD(fb, "field_70232_b", dx*0.10); setD(fb, "field_70233_c", dy*0.10); setD(fb, "field_70230_d", dz*0.10); } catch (Throwable ignored) {}
            call(world, "func_72838_d", new Class[]{Class.forName("net.minecraft.entity.Entity")}, new Object[]{fb});
            // A failure to play the sound is ignored, and the fireball has already been added by
            // then.
            try { call(world, "func_72956_a", new Class[]{Class.forName("net.minecraft.entity.Entity"), String.class, float.class, float.class}, new Object[]{attacker, "mob.ghast.fireball", 1.0f, 1.0f}); } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    private static void setFire(Object e,int s){ try{call(e,"func_70015_d",new Class[]{int.class},new Object[]{s});}catch(Throwable t){} }
    private static void enableFlight(Object p) throws Exception {
        try { return; } catch (Throwable ignored) {}
    }

    /**
     * Runs per player tick: reads the held stack's name and, like onHeldUpdate, fires the chaos
     * beam while the player is using the item.
     */
    public static void onPlayerTick(Object player) {
        try {
            if (player == null) return;
            Object world = getField(player, "field_70170_p");
            if (world == null) return;
            Object held = null;
            try { held = call(player, "func_71045_bC"); } catch (Throwable ignored) {}
            String heldName = norm(stackName(held));
            boolean wantFlight = has(heldName, "destinyheartoftheheavens", "heartofheaven","zeus");
            if (has(heldName, "deletedw08x", "chaossword") && isUsingDeep(player)) shootChaosNormal(world, player);
            if (wantFlight) { enableFlight(player); }
            else if (!isCreative(player)) forceDisableFlight(player);
        } catch (Throwable ignored) {}
    }

    private static void restoreFlight(Object player, boolean[] original) { 
        try { return; } catch (Throwable ignored) {}
    }
    private static void forceDisableFlight(Object player) { 
        try { return; } catch (Throwable ignored) {}
    }
    private static boolean isCreative(Object player) {
        // Reads a boolean from the player's field_71075_bZ object; any failure yields false.
        try { Object a=getField(player,"field_71075_bZ"); return a.getClass().getField("field_75098_d").getBoolean(a); } catch (Throwable t) { return false; }
    }

    /**
     * Prefers the name from the stack's item, falls back to a name taken from the stack itself,
     * and returns "" for a null stack or when both calls fail.
     */
    private static String stackName(Object s){ if(s==null)return ""; try{Object i=call(s,"func_77973_b"); if(i!=null)return String.valueOf(call(i,"func_77658_a"));}catch(Throwable t){} try{return String.valueOf(call(s,"func_82833_r"));}catch(Throwable t){return "";} }

    private static void fieryExplosion(Object w,Object t)throws Exception{for(int i=0;i<24;i++)ServerFxBridge.spawn(w,"flame",x(t)+rand(1.2),y(t)+rand(1.0)+0.5,z(t)+rand(1.2),0.0,0.0,0.0);} 
    /**
     * The standard bursts spawn 45 particles within 0.625 of the centre on each axis.
     */
    private static void pinkExplosionAt(Object w,double x,double y,double z,boolean noLaser)throws Exception{for(int i=0;i<45;i++)ServerFxBridge.spawn(w,"reddust",x+rand(1.25),y+rand(1.25),z+rand(1.25),1.0,0.18,0.85);} 
    private static void yellowExplosionAt(Object w,double x,double y,double z)throws Exception{for(int i=0;i<45;i++)ServerFxBridge.spawn(w,"reddust",x+rand(1.25),y+rand(1.25),z+rand(1.25),1.0,1.0,0.05);} 
    private static void purpleExplosionCurrentSpreadAt(Object w,double x,double y,double z)throws Exception{for(int i=0;i<45;i++)ServerFxBridge.spawn(w,"reddust",x+rand(1.25),y+rand(1.25),z+rand(1.25),0.55,0.05,1.0);} 
    private static void blackExplosionCurrentSpread(Object w,Object t)throws Exception{blackExplosionCurrentSpreadAt(w,x(t),y(t)+getF(t,"field_70131_O")*0.6,z(t));} 
    private static void blackExplosionCurrentSpreadAt(Object w,double x,double y,double z)throws Exception{for(int i=0;i<45;i++)ServerFxBridge.spawn(w,"reddust",x+rand(1.25),y+rand(1.25),z+rand(1.25),0.01,0.01,0.01);} 
    /**
     * Wide bursts spawn 120 particles spread 2.1 horizontally and 1.5 vertically around the
     * centre.
     */
    private static void yellowExplosionWideAt(Object w,double x,double y,double z)throws Exception{for(int i=0;i<120;i++)ServerFxBridge.spawn(w,"reddust",x+rand(4.2),y+rand(3.0),z+rand(4.2),1.0,1.0,0.05);} 
    private static void darkRedExplosionWideAt(Object w,double x,double y,double z)throws Exception{for(int i=0;i<120;i++)ServerFxBridge.spawn(w,"reddust",x+rand(4.2),y+rand(3.0),z+rand(4.2),0.22,0.0,0.0);} 
    private static void greyExplosionAt(Object w,double x,double y,double z)throws Exception{for(int i=0;i<45;i++)ServerFxBridge.spawn(w,"reddust",x+rand(1.25),y+rand(1.25),z+rand(1.25),0.65,0.65,0.65);} 

    private static void redExplosionAt(Object w,double x,double y,double z)throws Exception{for(int i=0;i<35;i++)ServerFxBridge.spawn(w,"reddust",x+rand(1.5),y+rand(1.5),z+rand(1.5),0.20,0.0,0.0);} 
    private static void drawRay(Object world,Object attacker,RayHit hit,double r,double g,double b,boolean line)throws Exception{
        // Same spacing as drawBrownRay but capped at 80 steps and without smoke; the beam starts
        // at the attacker's position, not the traced origin.
        double ox=x(attacker),oy=y(attacker)+1.0,oz=z(attacker); int steps=(int)Math.max(3,Math.min(80,hit.dist*2)); for(int i=0;i<=steps;i++){double t=i/(double)steps; ServerFxBridge.spawn(world,"reddust",ox+(hit.x-ox)*t,oy+(hit.y-oy)*t,oz+(hit.z-oz)*t,r,g,b); }
    }
    /**
     * Builds an effect from id, duration in ticks and amplifier, and hands it to the entity's
     * func_70690_d.
     */
    private static void potion(Object e,int id,int ticks,int amp)throws Exception{Object p=Class.forName("net.minecraft.potion.PotionEffect").getConstructor(int.class,int.class,int.class).newInstance(id,ticks,amp);call(e,"func_70690_d",new Class[]{Class.forName("net.minecraft.potion.PotionEffect")},new Object[]{p});}
    // On a server world, sends the particle to clients; otherwise spawns it locally
    private static void spawnParticle(Object world,String name,double x,double y,double z,double vx,double vy,double vz)throws Exception{if(world==null)return;try{if(!getBool(world,"field_72995_K")){try{Class<?> ws=Class.forName("net.minecraft.world.WorldServer");if(ws.isInstance(world)){int count="reddust".equals(name)?0:1;double speed="reddust".equals(name)?1.0:0.0;call(world,"func_147487_a",new Class[]{String.class,double.class,double.class,double.class,int.class,double.class,double.class,double.class,double.class},new Object[]{name,Double.valueOf(x),Double.valueOf(y),Double.valueOf(z),Integer.valueOf(count),Double.valueOf(vx),Double.valueOf(vy),Double.valueOf(vz),Double.valueOf(speed)});return;}}catch(Throwable ignored){}}}catch(Throwable ignored){}call(world,"func_72869_a",new Class[]{String.class,double.class,double.class,double.class,double.class,double.class,double.class},new Object[]{name,x,y,z,vx,vy,vz});}
    private static boolean isUsing(Object e){try{return(Boolean)call(e,"func_71039_bw");}catch(Throwable t){return false;}}
    /**
     * Falls back to treating a positive field_71072_f value as using when the direct call returns
     * false.
     */
    private static boolean isUsingDeep(Object e){if(isUsing(e))return true;try{return getInt(e,"field_71072_f")>0;}catch(Throwable t){return false;}}
    private static void swing(Object e){try{call(e,"func_71038_i");}catch(Throwable t){}}
    /**
     * A null name becomes "", which contains none of the non-empty keys, so no effect fires.
     */
    private static String norm(String s){return s==null?"":s.toLowerCase().replaceAll("[^a-z0-9]","");}
    /**
     * Returns on the first key found anywhere in s.
     */
    private static boolean has(String s,String... f){for(String x:f)if(s.indexOf(x)>=0)return true;return false;}
    /**
     * Gives a value in [-s/2, s/2), so rand(1.25) is at most 0.625 from zero.
     */
    private static double rand(double s){return(random.nextDouble()-0.5)*s;}
    private static double x(Object e)throws Exception{return getD(e,"field_70165_t");}private static double y(Object e)throws Exception{return getD(e,"field_70163_u");}private static double z(Object e)throws Exception{return getD(e,"field_70161_v");}
    /**
     * Class.getField finds only public fields, inherited ones included; casting a null Boolean or
     * Integer throws, and the caller's catch handles it.
     */
    private static Object getField(Object o,String n)throws Exception{return o.getClass().getField(n).get(o);} private static boolean getBool(Object o,String n)throws Exception{return(Boolean)getField(o,n);} private static int getInt(Object o,String n)throws Exception{return(Integer)getField(o,n);} private static void setD(Object o,String n,double v)throws Exception{o.getClass().getField(n).setDouble(o,v);} private static double getD(Object o,String n)throws Exception{return((Number)getField(o,n)).doubleValue();} private static float getF(Object o,String n)throws Exception{return((Number)getField(o,n)).floatValue();}
    /**
     * When o is a Class the method is called statically with a null receiver; only public methods
     * are found.
     */
    private static Object call(Object o,String n)throws Exception{return call(o,n,new Class[0],new Object[0]);} private static Object call(Object o,String n,Class[]t,Object[]a)throws Exception{Class<?>c=o instanceof Class?(Class)o:o.getClass();Method m=c.getMethod(n,t);return m.invoke(o instanceof Class?null:o,a);}
    /**
     * Holds one beam result: entity stays null when nothing was hit, and x, y, z with dist
     * describe the end point.
     */
    private static class RayHit{Object entity;double x,y,z,dist;}
}
