/*
 * Rates the device and the running process on small integer tiers for CPU, GPU and memory, then
 * folds them into an overall tier. While application is null, each compute method returns a fresh
 * default record and computeGpuInfo returns without doing anything. Otherwise each method builds
 * its record once and caches it in a volatile field. Later CPU calls re-read the CPU load, later
 * memory calls re-read memory size and heap use, and GPU data is computed only once.
 * computePerformanceInfo fills any empty cache first and combines the memory score with the CPU
 * load tier. findTier turns a score into a tier against descending thresholds, where tier 0 is the
 * best.
 */
package device.performance;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Debug;
import android.util.DisplayMetrics;

import cpumonitor.ProcessCpuMonitor;
import display.DisplayInfo;
import memory.MemoryReader;
import tier.CpuTierSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DevicePerformanceProfiler {
   /**
    * Created during the first full computeCpuInfo with this process's id and reused afterwards;
    * its sampleLock and usageLock guard the usage it reports.
    */
   public volatile ProcessCpuMonitor processStats;
   public volatile MemoryReader memoryReader;
   public volatile DevicePerformanceProfiler.CpuInfo cpuInfo;
   public volatile DevicePerformanceProfiler.GpuInfo gpuInfo;
   public volatile DevicePerformanceProfiler.MemoryInfo memoryInfo;
   public volatile DevicePerformanceProfiler.PerformanceInfo performanceInfo;
   public CpuTierSource cpuTierSource;
   /**
    * Must be set before any compute method gives real data; while null each returns an empty
    * default record and computeGpuInfo does nothing.
    */
   public Application application;

   // Index of the first threshold the value reaches; the threshold count if none is reached; -1 for -1.
   public static int findTier(int value, int... thresholds) {
      if (-1 == value) {
         return -1;
      }

      // Thresholds are expected in descending order, so the index found counts how many thresholds
      // lie above the value: findTier(7, 8, 5) skips 8, stops at 5 and returns 1, while
      // findTier(3, 8, 5) returns 2.
      int index = 0;
      while (true) {
         if (index >= thresholds.length) {
            index = -1;
            break;
         }

         if (value >= thresholds[index]) {
            break;
         }

         ++index;
      }

      // Other negative values also end at -1, because the fallback to thresholds.length applies
      // only when value is at least 0.
      if (index == -1 && value >= 0) {
         return thresholds.length;
      }

      return index;
   }

   public final DevicePerformanceProfiler.CpuInfo computeCpuInfo() {
      if (this.application == null) {
         return new DevicePerformanceProfiler.CpuInfo();
      } else {
         if (this.cpuInfo == null) {
            // Thresholds are in GHz, highest first; devices with fewer than 8 cores are held to
            // the higher fewCoreThresholds set.
            float[] frequencyThresholds = new float[]{1.9F, 1.8F, 1.7F, 1.5F, 1.4F, 1.2F, 1.0F, 0.9F, 0.8F};
            float[] fewCoreThresholds = new float[]{2.4F, 2.2F, 2.0F, 1.8F, 1.5F, 1.3F, 1.2F, 1.0F, 0.9F};
            int coreCount = Runtime.getRuntime().availableProcessors();
            float maxFrequency = 0.0F;
            if (coreCount > 0) {
               BufferedReader reader = null;
               FileReader fileReader = null;
               try {
                  float[] frequencies = new float[coreCount];
                  float minFrequency = 0.0F;
                  float frequencySum = 0.0F;
                  for (int core = 0; core < coreCount; ++core) {
                     StringBuilder path = new StringBuilder();
                     path.append("/sys/devices/system/cpu/cpu").append(core).append("/cpufreq/cpuinfo_max_freq");
                     File file = new File(path.toString());
                     // A core without the file keeps a frequency of 0 and adds nothing to the
                     // maximum.
                     if (!file.exists()) {
                        continue;
                     }

                     fileReader = new FileReader(file);
                     reader = new BufferedReader(fileReader);
                     String line = reader.readLine();
                     // A non-numeric line makes parseLong throw into the catch below, stopping the
                     // scan with the maximum found so far.
                     if (line != null) {
                        // cpuinfo_max_freq is in kHz; convert to GHz
                        float frequency = (float)Long.parseLong(line) / 1000000.0F;
                        frequencies[core] = frequency;
                        if (maxFrequency < frequency) {
                           maxFrequency = frequency;
                        }

                        if (minFrequency > frequency) {
                           minFrequency = frequency;
                        }

                        frequencySum += frequency;
                     }

                     try {
                        fileReader.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }

                  Math.round(frequencySum * 100.0F / (float)coreCount);
               } catch (Throwable e) {
                  e.printStackTrace();
               } finally {
                  if (reader != null) {
                     try {
                        reader.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }

                  if (fileReader != null) {
                     try {
                        fileReader.close();
                     } catch (IOException e) {
                        e.printStackTrace();
                     }
                  }
               }
            }

            if (coreCount < 8) {
               frequencyThresholds = fewCoreThresholds;
            }

            // Finds the first threshold maxFrequency reaches; reaching none gives 9, so
            // frequencyScore runs from 10 down to 1, and a failed read with maximum 0 scores 1.
            int frequencyIndex = 0;
            while (true) {
               if (frequencyIndex >= frequencyThresholds.length) {
                  frequencyIndex = 9;
                  break;
               }

               if (maxFrequency >= frequencyThresholds[frequencyIndex]) {
                  break;
               }

               ++frequencyIndex;
            }

            int frequencyScore = 10 - frequencyIndex;

            float coreScore;
            if (coreCount >= 16) {
               coreScore = (float)10;
            } else if (coreCount >= 8) {
               coreScore = (float)9;
            } else if (coreCount >= 6) {
               coreScore = (float)8;
            } else if (coreCount >= 4) {
               coreScore = (float)6;
            } else if (coreCount >= 2) {
               coreScore = (float)4;
            } else {
               coreScore = (float)0;
            }

            // Worked example: 4 cores at 2.0 GHz use fewCoreThresholds and stop at index 2 for a
            // frequencyScore of 8, get coreScore 6, and give (int)(2.4 + 4.8) = 7, which
            // findTier(7, 8, 5) makes cpuTier 1.
            int cpuScore = (int)(coreScore * 0.4F + frequencyScore * 0.6F);
            // The monitor is built only inside this first-time block, so later calls reuse the
            // same one.
            if (this.processStats == null) {
               this.processStats = new ProcessCpuMonitor(android.os.Process.myPid());
            }

            this.cpuInfo = new DevicePerformanceProfiler.CpuInfo();
            DevicePerformanceProfiler.CpuInfo cpu = this.cpuInfo;
            cpu.cpuTier = findTier(cpuScore, new int[]{8, 5});
         }

         // Taking and at once releasing the read lock blocks until any other thread holding the
         // write lock lets go, so a sample being written finishes first.
         ReentrantReadWriteLock sampleLock = this.processStats.sampleLock;
         sampleLock.readLock().lock();
         sampleLock.readLock().unlock();
         DevicePerformanceProfiler.CpuInfo cpuInfo = this.cpuInfo;
         ProcessCpuMonitor monitor = this.processStats;
         // Usage is read under the usage read lock and refreshed on every call, even when cpuInfo
         // was cached, so cpuScore holds the latest usage rather than a computed score.
         ReentrantReadWriteLock usageLock = monitor.usageLock;
         usageLock.readLock().lock();
         float usage = monitor.cpuUsage;
         usageLock.readLock().unlock();
         cpuInfo.cpuScore = usage;
         // Tiers the idle share, 100 minus usage: usage 25 gives 75, which fails 90, reaches 60
         // and yields tier 1; usage above 100 makes the value negative and the tier -1.
         this.cpuInfo.cpuLoadTier = findTier((int)(100.0F - this.cpuInfo.cpuScore), new int[]{90, 60, 20});
         return this.cpuInfo;
      }
   }

   public final void computeGpuInfo() {
      if (this.application == null) {
         return;
      } else {
         // Runs once; after gpuInfo is set, later calls do nothing.
         if (this.gpuInfo == null) {
            Context context = this.application;
            DisplayInfo displayInfo;
            if (context == null) {
               displayInfo = null;
            } else {
               // DisplayInfo.instance is shared statically and is created with the screen density
               // only if no instance exists yet.
               displayInfo = DisplayInfo.instance;
               if (displayInfo == null) {
                  DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                  displayInfo = new DisplayInfo();
                  DisplayInfo.instance = displayInfo;
                  displayInfo.density = displayMetrics.density;
               }
            }

            DevicePerformanceProfiler.GpuInfo gpu = new DevicePerformanceProfiler.GpuInfo();
            // gpuInfo is published with tier -1 and gets its real tier only at the end of this
            // block.
            gpu.gpuTier = -1;
            this.gpuInfo = gpu;
            float glVersion;
            int gpuScore;
            if (this.application == null) {
               gpuScore = 0;
               glVersion = 0.0F;
            } else {
               // 2.0 is the fallback when the system service call fails or reports no version;
               // Float.parseFloat reads version strings such as "3.2".
               glVersion = 2.0F;
               try {
                  ActivityManager activityManager = (ActivityManager)this.application.getSystemService("activity");
                  String glEsVersion = activityManager.getDeviceConfigurationInfo().getGlEsVersion();
                  if (glEsVersion != null) {
                     glVersion = Float.parseFloat(glEsVersion);
                  }
               } catch (Throwable e) {
                  e.printStackTrace();
               }

               // Version to score, then tier: 3.2 scores 8 for tier 0, 3.0 scores 6 for tier 1,
               // and 2.0 scores 3 for tier 2.
               double version = glVersion;
               if (version > 4.0) {
                  gpuScore = 10;
               } else if (version >= 4.0) {
                  gpuScore = 9;
               } else if (version >= 3.2) {
                  gpuScore = 8;
               } else if (version >= 3.1) {
                  gpuScore = 7;
               } else if (version >= 3.0) {
                  gpuScore = 6;
               } else if (version >= 2.0) {
                  gpuScore = 3;
               } else {
                  gpuScore = 8;
               }
            }

            DevicePerformanceProfiler.GpuInfo gpuInfo = this.gpuInfo;
            gpuInfo.gpuTier = findTier(gpuScore, new int[]{8, 6});
         }
      }
   }

   public final DevicePerformanceProfiler.MemoryInfo computeMemoryInfo() {
      if (this.application == null) {
         return new DevicePerformanceProfiler.MemoryInfo();
      } else {
         // Only the record object is cached; every value below is re-read on each call.
         if (this.memoryInfo == null) {
            this.memoryInfo = new DevicePerformanceProfiler.MemoryInfo();
            this.memoryReader = new MemoryReader();
         }

         try {
            long[] systemMemory = MemoryReader.readSystemMemory();
            DevicePerformanceProfiler.MemoryInfo memory = this.memoryInfo;
            // memorySize is the first entry from readSystemMemory; memoryTier later compares it,
            // cut to int, with two thresholds.
            memory.memorySize = systemMemory[0];
            // Java heap: max and used, in KB
            long[] javaHeap = new long[]{Runtime.getRuntime().maxMemory() >> 10, (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10};
            int javaUsedPercent;
            // A zero maximum gives -1 instead of a division by zero; the native heap below is
            // handled the same way.
            if (javaHeap[0] == 0L) {
               javaUsedPercent = -1;
            } else {
               javaUsedPercent = (int)((double)javaHeap[1] * 100.0 / (double)javaHeap[0]);
            }

            // Native heap: size and used, in KB
            long[] nativeHeap = new long[]{Debug.getNativeHeapSize() >> 10, Debug.getNativeHeapAllocatedSize() >> 10};
            int nativeUsedPercent;
            if (nativeHeap[0] == 0L) {
               nativeUsedPercent = -1;
            } else {
               nativeUsedPercent = (int)((double)nativeHeap[1] * 100.0 / (double)nativeHeap[0]);
            }

            Context context = this.application;
            int pid = android.os.Process.myPid();
            if (pid >= 0) {
               try {
                  int[] pids = new int[]{pid};
                  ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
                  Debug.MemoryInfo processMemory = activityManager.getProcessMemoryInfo(pids)[0];
                  int dalvikPss = processMemory.dalvikPss;
                  processMemory.getTotalPss();
               } catch (Throwable e) {
                  e.printStackTrace();
               }
            }

            memory = this.memoryInfo;
            memory.memoryTier = findTier((int)memory.memorySize, new int[]{5242880, 2621440});
            // Heap use is tiered by free share: 40% of the Java heap used leaves 60, which reaches
            // 50 for tier 1, and a -1 percentage becomes 101 and lands in tier 0.
            int javaTier = findTier(100 - javaUsedPercent, new int[]{70, 50, 30});
            int nativeTier = findTier(100 - nativeUsedPercent, new int[]{60, 40, 20});
            memory = this.memoryInfo;
            // Averaged and rounded: Java tier 1 with native tier 2 gives Math.round(1.5) = 2.
            memory.memoryScore = Math.round((float)(javaTier + nativeTier) / 2.0F);
         } catch (Throwable e) {
            e.printStackTrace();
         }

         return this.memoryInfo;
      }
   }

   public final DevicePerformanceProfiler.PerformanceInfo computePerformanceInfo() {
      if (this.application == null) {
         return new DevicePerformanceProfiler.PerformanceInfo();
      } else {
         // The first call and later calls use different formulas; both compute the CPU and memory
         // records only when empty, so the values used come from the last direct computeCpuInfo or
         // computeMemoryInfo call.
         if (this.performanceInfo == null) {
            this.performanceInfo = new DevicePerformanceProfiler.PerformanceInfo();
            if (this.memoryInfo == null) {
               this.computeMemoryInfo();
            }

            if (this.cpuInfo == null) {
               this.computeCpuInfo();
            }

            if (this.gpuInfo == null) {
               this.computeGpuInfo();
            }

            DevicePerformanceProfiler.PerformanceInfo performance = this.performanceInfo;
            DevicePerformanceProfiler.MemoryInfo memory = this.memoryInfo;
            float memoryWeight = (float)memory.memoryTier * 0.9F;
            DevicePerformanceProfiler.CpuInfo cpu = this.cpuInfo;
            float weightedSum = (float)cpu.cpuTier * 1.5F + memoryWeight;
            DevicePerformanceProfiler.GpuInfo gpu = this.gpuInfo;
            Math.round(((float)gpu.gpuTier * 0.6F + weightedSum) / 3.0F);
            // First-call result: memoryScore 2 and cpuLoadTier 1 give Math.round(1.5) = 2.
            performance.overallTier = Math.round((float)(this.memoryInfo.memoryScore + this.cpuInfo.cpuLoadTier) / 2.0F);
         } else {
            if (this.memoryInfo == null) {
               this.computeMemoryInfo();
            }

            if (this.cpuInfo == null) {
               this.computeCpuInfo();
            }

            if (this.gpuInfo == null) {
               this.computeGpuInfo();
            }

            DevicePerformanceProfiler.PerformanceInfo performance = this.performanceInfo;
            DevicePerformanceProfiler.MemoryInfo memory = this.memoryInfo;
            float memoryWeight = (float)memory.memoryScore * 0.8F;
            DevicePerformanceProfiler.CpuInfo cpu = this.cpuInfo;
            // Later calls weight the CPU load tier by 1.2 and the memory score by 0.8: with the
            // same 1 and 2, (1.2 + 1.6) / 2 = 1.4 rounds to 1.
            performance.overallTier = Math.round(((float)cpu.cpuLoadTier * 1.2F + memoryWeight) / 2.0F);
         }

         return this.performanceInfo;
      }
   }

   /**
    * Holds one shared instance, created when this holder class is first initialized.
    */
   public static final class InstanceHolder {
      public static final DevicePerformanceProfiler instance = new DevicePerformanceProfiler();
   }

   /**
    * Defaults of -1 mark values not yet computed; cpuScore later holds the process CPU usage.
    */
   public final class CpuInfo {
      public int cpuLoadTier;
      public float cpuScore;
      public int cpuTier;

      public CpuInfo() {
         this.cpuScore = -1.0F;
         this.cpuTier = -1;
         this.cpuLoadTier = -1;
      }
   }

   /**
    * gpuTier starts at 0 here, but computeGpuInfo sets it to -1 before scoring.
    */
   public final class GpuInfo {
      public int gpuTier;
   }

   /**
    * memoryTier and memoryScore stay -1 until computeMemoryInfo finishes scoring.
    */
   public final class MemoryInfo {
      public long memorySize;
      public int memoryTier = -1;
      public int memoryScore = -1;
   }

   public final class PerformanceInfo {
      public int overallTier = -1;
   }
}
