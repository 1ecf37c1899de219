/*
 * Keeps a local copy of a gripper's parameters and puts reads and writes to the device behind one
 * CompletableFuture chain. beginParametersLoad reads every parameter from the wrapped
 * BksParameters on a single daemon thread and completes the pending future with the
 * ParameterAccessor that holds the copies. Each createFutureWriter method appends a step to that
 * chain, so a write waits for every earlier stage, then writes through to the device and reads the
 * value back into the copy. All stages hand out the same shared ParameterAccessor, and
 * getAllParametersFuture returns the current end of the chain.
 */
package com.norlemex.egk.communication;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous data retrieval and writing support layer between {GripperManager} and {BksGripper}.
 */
public class BksParametersCache {

    /**
     * The single worker thread is a daemon, so a pending load does not keep the JVM running; the
     * future starts incomplete and completes only through a load.
     */
    BksParametersCache(BksParameters gripperParams) {
        this.gripperParams = gripperParams;
        parameters = new ParameterAccessor();
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        future = new CompletableFuture<>();
    }

    /**
     * Returns the field as is when it is already done, whether completed or failed, without
     * reading again; otherwise submits one full read to the worker thread and returns the pending
     * future. GripperManager calls this after each successful gripper connect.
     */
    public synchronized CompletableFuture<BksParameters> beginParametersLoad() {
        if (future.isDone()) {
            return future;
        }
        // The load completes this future even when a writer has since replaced the field.
        final CompletableFuture<BksParameters> loadFuture = future;
        // Any exception from a getter, from parseInt or from a null module type is caught below
        // and completes the future exceptionally, which also fails every writer stage chained
        // after it.
        executor.submit(() -> {
            try {
                parameters.serialNumber = gripperParams.getSerialNumberText();
                parameters.serialNumberEncoded = gripperParams.getSerialNumberEncoded();
                parameters.softwareVersion = gripperParams.getSoftwareVersionText();

                // The dot is escaped because a bare dot in a regex matches any character; a limit
                // of 0 drops trailing empty strings.
                String[] versionParts = parameters.softwareVersion.split("\\.", 0);

                parameters.softwareVersionInt = 0;
                // Only the major and minor parts are used, joined as text before parsing: "1.23.4"
                // gives "1"+"23" = "123", so softwareVersionInt is 123. A version with no dot
                // leaves 0, and a non-numeric part makes parseInt throw.
                if(versionParts.length>1)
                {
                    String swVersionMajorMinor = versionParts[0]+versionParts[1];
                    parameters.softwareVersionInt = Integer.parseInt(swVersionMajorMinor);
                }

                parameters.maxPositionRange = gripperParams.getMaxPositionRange();
                parameters.minVelocity = gripperParams.getMinVelocity();
                parameters.minGripForce = gripperParams.getMinGripForce();
                parameters.maxGripForce = gripperParams.getMaxGripForce();
                parameters.maxAllowForce = gripperParams.getMaxAllowGripForce();
                parameters.zeroPositionOffset = gripperParams.getZeroPositionOffset();
                parameters.gripPreHoldTime = gripperParams.getGripPreHoldTime();
                parameters.workpieceLostDistance = gripperParams.getWorkpieceLostDistance();
                parameters.workpieceReleaseDelta = gripperParams.getWorkpieceReleaseDelta();
                parameters.gripPositionMargin = gripperParams.getGripPositionMargin();
                parameters.gripPrePositionDelta = gripperParams.getGripPrePositionDelta();
                parameters.minPosition = gripperParams.getMinPosition();
                parameters.maxPosition = gripperParams.getMaxPosition();
                parameters.moduleType = gripperParams.getModuleType();

                // For these four module types maxVelocity is set to 80.0 instead of the device
                // value; every other type reads it from the device. A null module type throws here
                // and fails the load.
                if( parameters.moduleType.equals( ModuleType.EGU_50_M_B ) ||
                    parameters.moduleType.equals( ModuleType.EGU_50_N_B ) ||
                    parameters.moduleType.equals( ModuleType.EGU_50_M_SD ) ||
                    parameters.moduleType.equals( ModuleType.EGU_50_N_SD ) )
                    parameters.maxVelocity = 80.0f;
                else
                    parameters.maxVelocity = gripperParams.getMaxVelocity();
                
                parameters.maxGripVelocity = gripperParams.getMaxGripVelocity();
                parameters.gripPreHoldTime = gripperParams.getGripPreHoldTime();

                // Completes the future captured under the lock, which lets any stage chained on it
                // start.
                loadFuture.complete(parameters);
            } catch (Exception e) {
                loadFuture.completeExceptionally(e);
            }
        });
        return future;
    }


    /**
     * Returns the current end of the chain, so its result reflects the load and every write queued
     * so far; it never starts a load itself.
     */
    public synchronized CompletableFuture<BksParameters> getAllParametersFuture() {
        return future;
    }

    /**
     * Queues a write behind the current chain and stores the new stage in the field, so later
     * writes and getAllParametersFuture wait for it. The stage runs on the default async executor
     * of thenApplyAsync, not on the worker thread, and is skipped with the same exception when an
     * earlier stage failed. The value is read back after the write, so the copy holds what the
     * device reports rather than the requested value.
     */
    public synchronized CompletableFuture<BksParameters> createFutureWriterMinPosition(float value) {
        future = future.thenApplyAsync(params -> {
            try {
                parameters.setMinPosition(value);
                parameters.minPosition = gripperParams.getMinPosition();
            } catch (Exception e) {
                // Wrapping the checked device exception in CompletionException fails this stage;
                // later stages receive it as their cause.
                throw new CompletionException(e);
            }
            return parameters;
        });
        return future;
    }

    /**
     * Besides the offset, min and max position are read back too, so those copies follow the
     * device after an offset change.
     */
    public synchronized CompletableFuture<BksParameters> createFutureWriterZeroOffset(float value) {
        future = future.thenApplyAsync(params -> {
            try {
                parameters.setZeroPositionOffset(value);
                parameters.zeroPositionOffset = gripperParams.getZeroPositionOffset();
                parameters.minPosition = gripperParams.getMinPosition();
                parameters.maxPosition = gripperParams.getMaxPosition();

            } catch (Exception e) {
                throw new CompletionException(e);
            }
            return parameters;
        });
        return future;
    }

    public synchronized CompletableFuture<BksParameters> createFutureWriterMaxPosition(float value) {

        future = future.thenApplyAsync(params -> {
            try {
                // The setter writes to the device before the copy; if the device write throws, the
                // copy keeps its old value and this stage fails.
                parameters.setMaxPosition(value);
                parameters.maxPosition = gripperParams.getMaxPosition();

            }catch (Exception e){
                throw new CompletionException(e);
            }
            return parameters;
        });
        return future;
    }

    /**
     * The Integer is unboxed when passed to setGripPreHoldTime, so a null value throws
     * NullPointerException inside the try and fails this stage and every later one.
     */
    public synchronized CompletableFuture<BksParameters> createFutureWriterGripPreHoldTime(Integer value) {

        future = future.thenApplyAsync(params -> {
            try {
                parameters.setGripPreHoldTime(value);
                parameters.gripPreHoldTime = gripperParams.getGripPreHoldTime();

            }catch (Exception e){
                throw new CompletionException(e);
            }
            return parameters;
        });
        return future;
    }

    /**
     * A null Float throws on unboxing inside the try, failing this stage and all stages queued
     * after it.
     */
    public synchronized CompletableFuture<BksParameters> createFutureWriterGripPrePositionDelta(Float value) {
        future = future.thenApplyAsync(params -> {
            try {
                parameters.setGripPrePositionDelta(value);
                parameters.gripPrePositionDelta = gripperParams.getGripPrePositionDelta();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
            return parameters;
        });
        return future;
    }

    public synchronized CompletableFuture<BksParameters> createFutureWriterGripPositionMargin(Float value) {
        future = future.thenApplyAsync(params -> {
            try {
                parameters.setGripPositionMargin(value);
                parameters.gripPositionMargin = gripperParams.getGripPositionMargin();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
            return parameters;
        });
        return future;
    }
    
    public synchronized CompletableFuture<BksParameters> createFutureWriterWorkpieceLostDistance(Float value) {
        future = future.thenApplyAsync(params -> {
            try {
                parameters.setWorkpieceLostDistance(value);
                parameters.workpieceLostDistance = gripperParams.getWorkpieceLostDistance();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
            return parameters;
        });
        return future;
    }

    /**
     * Writes and reads back workpieceReleaseDelta through the same write-then-read pattern.
     */
    public synchronized CompletableFuture<BksParameters> createFutureWriterWorkpieceReleaseDistance(Float value) {
        future = future.thenApplyAsync(params -> {
            try {
                parameters.setWorkpieceReleaseDelta(value);
                parameters.workpieceReleaseDelta = gripperParams.getWorkpieceReleaseDelta();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
            return parameters;
        });

        return future;
    }

    //DATA
    private BksParameters gripperParams;
    /**
     * The one object every stage returns; writers change it in place, so a caller holding an
     * earlier result sees later writes.
     */
    private ParameterAccessor parameters;

    /**
     * Providing access to the parameters
     */
    private class ParameterAccessor implements BksParameters {
        /**
         * Getters return only the cached copies and never touch the device; before a load
         * completes they return the field defaults, null or 0.
         */
        @Override public String getSerialNumberText() throws Exception {return serialNumber;}
        @Override public long getSerialNumberEncoded() throws Exception {return serialNumberEncoded;}
        @Override public String getSoftwareVersionText() throws Exception {return softwareVersion;}
        @Override public int getSoftwareVersionInt() throws Exception {return softwareVersionInt;}
        @Override public float getMaxPositionRange() throws Exception {return maxPositionRange;}
        @Override public float getMinVelocity() throws Exception {return minVelocity;}
        @Override public float getMaxVelocity() throws Exception {return maxVelocity;}
        @Override public float getMaxGripVelocity() throws Exception {return maxGripVelocity;}
        @Override public float getMinGripForce() throws Exception {return minGripForce;}
        @Override public float getMaxGripForce() throws Exception {return maxGripForce;}
        @Override public float getMaxAllowGripForce() throws Exception {return maxAllowForce;}
        @Override public float getZeroPositionOffset() throws Exception {return zeroPositionOffset;}
        /**
         * Each setter writes to the device first and updates the copy only if that write returns
         * normally.
         */
        @Override public void setZeroPositionOffset(float value) throws Exception {
            gripperParams.setZeroPositionOffset(value);
            zeroPositionOffset = value;
        }
        @Override public int getGripPreHoldTime() throws Exception {return gripPreHoldTime;}
        @Override public void setGripPreHoldTime(int value) throws Exception {
            gripperParams.setGripPreHoldTime(value);
            gripPreHoldTime = value;
        }
        @Override public float getWorkpieceLostDistance() throws Exception {return workpieceLostDistance;}
        @Override public void setWorkpieceLostDistance(float value) throws Exception {
            gripperParams.setWorkpieceLostDistance(value);
            workpieceLostDistance = value;
        }
        @Override public float getWorkpieceReleaseDelta() throws Exception {return workpieceReleaseDelta;}
        @Override public void setWorkpieceReleaseDelta(float value) throws Exception {
            gripperParams.setWorkpieceReleaseDelta(value);
            workpieceReleaseDelta = value;
        }
        @Override public float getGripPositionMargin() throws Exception {return gripPositionMargin;}
        @Override public void setGripPositionMargin(float value) throws Exception {
            gripperParams.setGripPositionMargin(value);
            gripPositionMargin = value;
        }
        @Override public float getGripPrePositionDelta() throws Exception {return gripPrePositionDelta;}
        @Override public void setGripPrePositionDelta(float value) throws Exception {
            gripperParams.setGripPrePositionDelta(value);
            gripPrePositionDelta = value;
        }
        @Override public float getMinPosition() throws Exception {return minPosition;}
        @Override public void setMinPosition(float value) throws Exception {
            gripperParams.setMinPosition(value);
            minPosition = value;
        }
        @Override public float getMaxPosition() throws Exception {return maxPosition;}
        @Override public void setMaxPosition(float value) throws Exception {
            gripperParams.setMaxPosition(value);
            maxPosition = value;
        }
        /**
         * Module type has no setter; it changes only through a load.
         */
        @Override public ModuleType getModuleType() throws Exception {return moduleType;}

        //DATA
        private String serialNumber;
        private long serialNumberEncoded;
        private String softwareVersion;
        private int softwareVersionInt;
        private float maxPositionRange;
        private float minVelocity;
        private float maxVelocity;
        private float maxGripVelocity;
        private float minGripForce;
        private float maxGripForce;
        private float maxAllowForce;
        private float zeroPositionOffset;
        private int gripPreHoldTime;
        private float workpieceLostDistance;
        private float workpieceReleaseDelta;
        private float gripPositionMargin;
        private float gripPrePositionDelta;
        private float minPosition;
        private float maxPosition;
        private ModuleType moduleType;
    }

    //functional threading
    private CompletableFuture<BksParameters> future;
    /**
     * Runs loads only; writer stages use the default async executor.
     */
    private ExecutorService executor;
}
