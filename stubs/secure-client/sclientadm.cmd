#!/bin/sh
# STAND-IN: the scheduler admin command of the host secure client, which AxwaySecureClientHelper
# runs as <sc.sclient.path>/sclientadm.cmd. That host program is not here; this script, copied
# beside the client part's launchers, reports, stops and starts the client daemon (sclientd) with
# the messages IConst names.
DIR=$(cd "$(dirname "$0")" && pwd -P)
pids() {
    jps -l | awk '$2 == "com.galtavia.mft.client.LinuxApplication" { print $1 }'
}
status() {
    if [ -n "$(pids)" ]; then echo "Scheduler is: Started"; else echo "Scheduler not found, Scheduler seems to be stopped"; fi
}
case "$1" in
schedulerstatus)
    status ;;
schedulerstop)
    for p in $(pids); do kill "$p"; done
    while [ -n "$(pids)" ]; do sleep 1; done
    status ;;
schedulerstart)
    if [ -z "$(pids)" ]; then
        nohup "$DIR/sclientd" >/dev/null 2>&1 &
        # ready once the daemon answers its admin command
        i=0
        until "$DIR/sclientadm" listloginsite >/dev/null 2>&1 || [ $i -ge 60 ]; do sleep 1; i=$((i + 1)); done
    fi
    status ;;
*)
    echo "usage: sclientadm.cmd schedulerstatus|schedulerstop|schedulerstart"
    exit 1 ;;
esac
